/*
 * Runs ISAUtil against a real JacORB name server started in a child JVM on a free local port, with
 * its naming store in a new temporary directory. Each test builds a client ORB that reaches that
 * server through a corbaloc reference, and the server is destroyed after all tests.
 */
package com.sysavio.amsadi;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

public class ISAUtilTest {

	private static Process nameServer;
	private static int port;

	@BeforeClass
	public static void startNameServer() throws Exception {
		// Port 0 lets the system pick a free port; the socket is closed so the name server can
		// bind it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		nameServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-DOAIAddr=127.0.0.1",
				"-DOAPort=" + port, "-Djacorb.naming.db_dir=" + Files.createTempDirectory("names"),
				"org.jacorb.naming.NameServer").inheritIO().start();
		// Polls up to 100 times, 100 ms apart (about ten seconds), returning on the first accepted
		// connection; otherwise setup ends without error.
		for (int iCnt = 0; iCnt < 100; iCnt++) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (Exception ex) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopNameServer() {
		nameServer.destroy();
	}

	private static ORB clientOrb() {
		return ISAUtil.orb_main(new String[] { "-ORBInitRef",
				"NameService=corbaloc::127.0.0.1:" + port + "/NameService" });
	}

	@Test
	public void orbMainGivesJacorbOrbWithArgs() throws Exception {
		ClassLoader loader = new URLClassLoader(new URL[0]);
		// A fresh loader set as the context class loader lets the test check that orb_main leaves
		// it in place.
		Thread.currentThread().setContextClassLoader(loader);
		ORB orb = clientOrb();
		assertSame(loader, Thread.currentThread().getContextClassLoader());
		assertTrue(orb instanceof org.jacorb.orb.ORB);
		assertNotNull(orb.resolve_initial_references("NameService"));
	}

	@Test
	public void getFactoryObjectMakesContextsAndFindsBoundFactory() throws Exception {
		ORB orb = clientOrb();
		String[] path = { "sales", "east", "Orders" };
		ClassLoader loader = new URLClassLoader(new URL[0]);
		Thread.currentThread().setContextClassLoader(loader);
		// Nothing is bound yet, so null is expected, but the lookup should still leave
		// sales.Context/east.Context behind, as checked next.
		assertNull(ISAUtil.getFactoryObject(orb, path));
		assertSame(loader, Thread.currentThread().getContextClassLoader());

		NamingContextExt root = NamingContextExtHelper.narrow(orb.resolve_initial_references("NameService"));
		assertNotNull(NamingContextExtHelper.narrow(root.resolve_str("sales.Context/east.Context")));
		org.omg.CORBA.Object factory = root.new_context();
		root.bind(root.to_name("sales.Context/east.Context/Orders.Factory"), factory);
		assertTrue(factory._is_equivalent(ISAUtil.getFactoryObject(orb, path)));
		// A one-element path is expected to resolve Orders.Factory directly under the root
		// context.
		root.bind(root.to_name("Orders.Factory"), factory);
		assertTrue(factory._is_equivalent(ISAUtil.getFactoryObject(orb, new String[] { "Orders" })));
	}

	@Test
	public void getFactoryObjectGivesNullOnEmptyPathOrNoNameService() {
		assertNull(ISAUtil.getFactoryObject(clientOrb(), new String[0]));
		// An ORB built with no arguments has no NameService reference, so the lookup is expected
		// to give null.
		assertNull(ISAUtil.getFactoryObject(ISAUtil.orb_main(new String[0]), new String[] { "sales", "Orders" }));
	}
}
