package org.zalvador.clients;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.zalvador.clients.defect.BugClientTest;
import org.zalvador.clients.misc.ConnectionTest;
import org.zalvador.clients.test.TestClientTest;

/**
 * Suite running the client tests
 */
@RunWith( Suite.class )
@Suite.SuiteClasses( { //
	// Misc //
	ConnectionTest.class,
	// Defect //
	BugClientTest.class,
	// Test //
	TestClientTest.class, } )
public class AllTests
{
	// Nothing to do here
}
