/*
 * Checks, inside one project session that testImpl hands to the callback, that a release posted
 * under the folder "2026" and a cycle posted under that release can be found again. The release is
 * looked for by listing the folder, by listing all releases and by name through ReleaseClient. The
 * cycle is looked for through CycleClient, by its own name together with its release's name. Names
 * that match nothing must give null.
 */
package org.tornevo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;
import org.zalvador.clients.CycleClient;
import org.zalvador.clients.ReleaseClient;
import org.zalvador.exception.QcException;

/**
 * Releases, release folders and cycles, on a release and a cycle the test adds to a folder of
 * its own choice.
 */
public class ReleaseJobsTest extends AbstractTester {

	@Override
	protected String getProject() {
		return "Briut_chitum";
	}

	/**
	 * Keeps the names in iteration order, duplicates included, so the asserts can use contains on
	 * plain strings.
	 */
	private static List<String> names(Iterable<QcRelease> pReleases) {
		List<String> lNames = new ArrayList<String>();
		for (QcRelease lRelease : pReleases) {
			lNames.add(lRelease.getName());
		}
		return lNames;
	}

	@Test
	public void addsAndFindsReleasesAndCycles() throws Exception {
		testImpl(new QcConnectionEventsImpl<Object, QcException>() {
			@Override
			public Object connectedToPorject(QcProjectConnectedSession pSession) throws QcException {
				ReleaseClient lReleases = pSession.getReleaseClient();
				QcReleaseFolder lFolder = null;
				// If several folders are named "2026", the last one is kept; if none is, lFolder
				// stays null and the parent check below throws a NullPointerException.
				for (QcReleaseFolder lEach : lReleases.getReleaseFolders()) {
					if ("2026".equals(lEach.getName())) {
						lFolder = lEach;
					}
				}
				Assert.assertEquals("Releases", lFolder.getParent().getName());
				QcRelease lOwn = lFolder.getReleases().create();
				lOwn.set("REL_NAME", "R3 own");
				lOwn.post();
				QcCycle lCycle = lOwn.getReleaseCycles().create();
				lCycle.set("RCYC_NAME", "R3 week 1");
				lCycle.post();

				Assert.assertTrue(names(lFolder.getReleases()).contains("R3 own"));
				Assert.assertTrue(names(lReleases.getReleases()).contains("R3 own"));
				QcRelease lFound = lReleases.getRelease("R3 own");
				Assert.assertEquals(lOwn.getId(), lFound.getId());
				Assert.assertEquals("2026", lFound.getParent().getName());
				Assert.assertNull(lReleases.getRelease("R9"));

				CycleClient lCycles = pSession.getCycleClient();
				// contains here rests on QcCycle's equals, because the cycle taken from the found
				// release is a different object from any in the full list.
				Assert.assertTrue(lCycles.getReleaseCycles().contains(lFound.getReleaseCycles().iterator().next()));
				QcCycle lFoundCycle = lCycles.getReleaseCycle("R3 week 1", "R3 own");
				Assert.assertEquals(lCycle.getId(), lFoundCycle.getId());
				Assert.assertEquals("R3 own", lFoundCycle.getParent().getName());
				// The cycle name exists only under "R3 own", so both another release name and an
				// unknown one must give null.
				Assert.assertNull(lCycles.getReleaseCycle("R3 week 1", "R1"));
				Assert.assertNull(lCycles.getReleaseCycle("R3 week 1", "R9"));
				return null;
			}
		});
	}
}
