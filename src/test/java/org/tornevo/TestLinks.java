/*
 * Exercises bug-item operations on a live project session through testImpl callbacks: walking an
 * item's links, building and sending a mail, running accept and a status change before post, and
 * printing properties of one customization field. Only testDate carries @Test, so JUnit 4 runs
 * only that method; the others run only when called directly. Each callback returns null rather
 * than a session result.
 */
package org.tornevo;

import org.junit.Assert;
import org.junit.Test;
import org.zalvador.exception.QcException;
import org.zalvador.model.permission.FieldDescription;
import org.zalvador.model.user.User;

public class TestLinks extends AbstractTester {

  public void testLinks() throws QcException, Exception {

    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {

        // Fetches bug 11, which these tests need in the project; the assertion below fails the
        // test if the factory returns null.
        QcBug item = connection.getBugFactory().getItem(11);

        Assert.assertNotNull(item);

        // AbstractLinkProcessor is an inner class of the bug, so it is created through item.new;
        // the process parameter named item shadows the outer bug, so the printed id is that of the
        // linked item.
        item.recurseLinks(item.new AbstractLinkProcessor() {
          public boolean process(QcLink link, AbstractQcItem item) {

            System.out.println("Getting Linked " + item.getId());

            return true;
          }

        });

        return null;
      }

    });
  }

  public void testSendMail() throws QcException, Exception {
    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {
        QcBug item = connection.getBugFactory().getItem(11);

        // Mail is likewise an inner class, so it is bound to this bug instance when created.
        QcBug.Mail m = item.new Mail("test", "hello");
        m.addRecipient(new User("admin"));
        m.send(false);

        return null;
      }
    });
  }

  public void testStatus() throws QcException, Exception {
    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {
        QcBug item = connection.getBugFactory().getItem(11);

        // The order here is accept, then a non-null status check, then setting the status to
        // "New", with post called last.
        item.accept();

        Assert.assertNotNull(item.getStatus());

        item.setStatus("New");

        item.post();

        return null;
      }
    });
  }

  @Override
  protected String getProject() {
    return "Briut_chitum";
  }

  @Test
  public void testDate() throws QcException, Exception {
    testImpl(new QcConnectionEventsImpl<Object, Exception>() {
      public QcSessionResult<Object> connectedToPorject(QcProjectConnectedSession connection) throws QcException {
        
            // Looks up BG_SEVERITY in the bug table's customization fields; convert gives a
            // FieldDescription whose visibility is printed next to the field's own visibility for
            // the session user.
            QcCustomizationField field = connection.getCustomization().getFields().getField(
                QcCustomization.TABLE_NAME.BUG, "BG_SEVERITY");
            
            FieldDescription convert = field.convert();
            
            System.out.println(field.isVisibleForUser(connection.getUser()));
            System.out.println(convert.isVisible());
            System.out.println(field.isRequired());
            System.out.println(field.getUserLabel());
            
            System.out.println(field.getColumnName());
            System.out.println(field.getColumnType());
            
            System.out.println(field.getType());
            
            return null;
          }
    });
  }

}
