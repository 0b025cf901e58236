/*
 * Tests the user-related calls of a project session through testImpl: existence checks, group
 * membership, the full user list, the project's user names, single-user lookup and the stored user
 * filters. Several tests choose a random user through getRandomUsername, so each run may check a
 * different user, and the project needs at least one user. showUser and the per-test loops format
 * results into single multi-line log entries. templateMethod has no @Test and only shows the
 * pattern for new tests.
 */
package org.tornevo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.junit.Assert;
import org.junit.Test;
import org.zalvador.clients.BugClient;
import org.zalvador.clients.UserClient;
import org.zalvador.exception.QcException;
import org.zalvador.filters.FieldFilter;
import org.zalvador.model.user.Group;
import org.zalvador.utils.LoggerFactory;

public class TestUserClient extends AbstractTester {
  private static final Log log = LoggerFactory.getLog(TestUserClient.class);

  @Override
  protected String getProject() {
    return "Briut_chitum";
  }

  public void templateMethod() throws QcException, Exception {
    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {

        new BugClient(connection);

        return QcSessionResult.getInstance();
      }

    });
  }

  private String getRandomUsername(QcProjectConnectedSession connection) throws QcException {

    // Builds its own UserClient, while the tests query connection.getUserClient(); existingUser
    // and testUser pass only if both see the same users.
    List<QcCustomizationUser> lUsers = (new UserClient(connection)).getUsers();

    // nextInt(size) gives an index from 0 to size-1; with an empty list nextInt throws
    // IllegalArgumentException, so a project without users fails here.
    return lUsers.get(new Random().nextInt(lUsers.size())).getName();
  }

  @Test
  public void existingUser() throws QcException, Exception {

    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession qcProjectConnectedSession)
          throws QcException {

        log.info("Checking users");
        String lRandomUser = getRandomUsername(qcProjectConnectedSession);

        boolean lRet = qcProjectConnectedSession.getUserClient().isExistingUser(lRandomUser);
        Assert.assertTrue(lRet);

        // Appending "ZZZZZ" to a real name, for example turning "admin" into "adminZZZZZ", gives a
        // name the test expects to be absent; a user with that exact name would make the test
        // fail.
        lRet = qcProjectConnectedSession.getUserClient().isExistingUser(new StringBuilder().append(lRandomUser).append(
            "ZZZZZ").toString());
        Assert.assertFalse(lRet);

        return QcSessionResult.getInstance();
      }
    });

  }

  @Test
  public void getGroupsOfUser() throws QcException, Exception {

    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {

        log.info("Checking getGroupsOfUser");

        String lRandomUser = getRandomUsername(connection);

        Collection<Group> lGroups = connection.getUserClient().getGroupsOfUser(lRandomUser);

        Assert.assertNotNull(lGroups);
        Assert.assertFalse(lGroups.isEmpty());

        StringBuilder lStr = new StringBuilder();
        lStr.append("User ");
        lStr.append(lRandomUser);
        lStr.append(" is member of ");

        // lSep is empty before the first group and "," after it, so three groups print as "a,b,c"
        // with no leading or trailing comma.
        String lSep = "";
        for (Group lGroup : lGroups) {
          lStr.append(lSep);
          lStr.append(lGroup.getGroupName());
          lSep = ",";
        }

        // Logged at debug level, so the membership line appears only when debug output is enabled
        // for this logger.
        log.debug(lStr);

        return QcSessionResult.getInstance();
      }
    });

  }
  
  /**
   * Writes one log entry per user: a "User name" line followed by tab-indented full name, address,
   * mail and phone lines, then a comma-separated groups line built with the same separator pattern
   * as getGroupsOfUser.
   */
  private void showUser(QcCustomizationUser pUser) {
    StringBuilder lStr = new StringBuilder();
    lStr.append(new StringBuilder().append("User ").append(pUser.getName()).toString());
    lStr.append(new StringBuilder().append("\n\tFull name: ").append(pUser.getFullName()).toString());
    lStr.append(new StringBuilder().append("\n\tAddress: ").append(pUser.getAddress()).toString());
    lStr.append(new StringBuilder().append("\n\tMail: ").append(pUser.getEmail()).toString());
    lStr.append(new StringBuilder().append("\n\tPhone: ").append(pUser.getPhone()).toString());
    
    lStr.append("\n\tGroups: ");
    String lSep = "";
    for (QcCustomizationUsersGroup lGrp : pUser.getGroups()) {
      lStr.append(lSep);
      lStr.append(lGrp.getName());
      lSep = ",";
    }

    log.info(lStr);
  }

  @Test
  public void getUsers() throws QcException, Exception {

    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {

        log.info("Testing getUsers");

        List<QcCustomizationUser> lUsers = connection.getUserClient().getUsers();

        Assert.assertNotNull(lUsers);
        Assert.assertFalse(lUsers.isEmpty());

        log.info(new StringBuilder().append(lUsers.size()).append(" users found").toString());

        // Every user gets its own log entry, so the output grows with the size of the user list.
        for (QcCustomizationUser lUser : lUsers) {
          showUser(lUser);
        }

        return QcSessionResult.getInstance();
      }

    });

  }
  
  @Test
  public void getUsersOfProject() throws QcException, Exception {

    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {

        log.info("Testing getUsersOfProject");

        List<String> lUsers = connection.getUserClient().getUsersOfProject();

        Assert.assertNotNull(lUsers);
        Assert.assertFalse(lUsers.isEmpty());

        // The message starts with the count, for example "2 users found", and each name then
        // follows on a new line as "\t* name".
        StringBuilder lStr = new StringBuilder(new StringBuilder().append(lUsers.size()).append(" users found").toString());

        for (String lUser : lUsers) {
          lStr.append('\n');
          lStr.append(new StringBuilder().append("\t* ").append(lUser).toString());
          
        }

        log.info(lStr);
        
        return QcSessionResult.getInstance();
      }

    });

  }

  @Test
  public void testUser() throws QcException, Exception {

    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {

        QcCustomizationUser lUser = connection.getUserClient().getUser(
            getRandomUsername(connection));

        Assert.assertNotNull(lUser);

        // A lookup of "@@WRONG_NAME@@" must return null; the test expects getUser to report an
        // unknown name by returning null rather than by throwing.
        lUser = connection.getUserClient().getUser("@@WRONG_NAME@@");
        Assert.assertNull(lUser);

        return QcSessionResult.getInstance();
      }

    });

  }

  @Test
  public void testSettings() throws QcException, Exception {

    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {

        Map<String, Map<String, List<FieldFilter>>> lFilters = connection.getUserClient().getUserFilters();

        // Only non-null is required, so an empty map passes and logs nothing.
        Assert.assertNotNull(lFilters);

        for (Map.Entry<String, Map<String, List<FieldFilter>>> lEntry : lFilters.entrySet()) {

          // Each outer key opens one entry as "key: ", followed by one "\n\t* innerKey-list" line
          // per inner entry, where the FieldFilter list is printed by its toString.
          StringBuilder lStr = new StringBuilder(lEntry.getKey());
          lStr.append(": ");

          Map<String, List<FieldFilter>> lFilter = lEntry.getValue();

          for (Map.Entry<String, List<FieldFilter>> filter : lFilter.entrySet()) {
            lStr.append("\n\t* ");
            lStr.append(new StringBuilder().append(filter.getKey()).append("-").append(filter.getValue()).toString());
          }

          log.info(lStr.toString());
        }

        return QcSessionResult.getInstance();
      }
    });
  }

}
