/*
 * Creates a JacORB-backed CORBA ORB and looks up a factory object through the CORBA naming
 * service. orb_main sets the ORB class properties and initialises the ORB, and getFactoryObject
 * then walks the given path, creating any missing naming contexts, and resolves the last element
 * under kind "Factory". Both public methods switch the thread context class loader to this class's
 * loader during ORB work and restore the caller's loader afterwards. Failures are logged and
 * become a null result.
 */
package com.sysavio.amsadi;

import java.util.Properties;

import org.apache.log4j.Logger;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;
import org.omg.CosNaming.NamingContextPackage.AlreadyBound;
import org.omg.CosNaming.NamingContextPackage.NotFound;

public class ISAUtil {

	private static final Logger logger = Logger
			.getLogger(ISAUtil.class);

	public static ORB orb_main(String[] args) {

		Properties props = System.getProperties();
		logger.debug("Inside orb_main ");

		// These go into the JVM-wide system properties, so later ORB.init calls elsewhere also
		// pick JacORB.
		props.put("org.omg.CORBA.ORBClass", "org.jacorb.orb.ORB");
		props.put("org.omg.CORBA.ORBSingletonClass",
				"org.jacorb.orb.ORBSingleton");
		ORB orb = null;
		ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
		try {

			// ORB.init loads the configured ORB class through the context loader, so it must see
			// the loader that can reach JacORB.
			Thread.currentThread().setContextClassLoader(
					ISAUtil.class.getClassLoader());
			orb = ORB.init(args, props);
			if (orb == null)
			{
				logger.error("orb is null");
			}

		} catch (Exception ex) {
			logger.error(ex);
		} finally {
			// Give the caller's context loader back
			Thread.currentThread().setContextClassLoader(oldLoader);
		}

		return orb;
	}

	public static org.omg.CORBA.Object getFactoryObject(ORB orb,
			String[] strFullPath) {

		ClassLoader oldLoader = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(
					ISAUtil.class.getClassLoader());

			// Get the naming context
			NamingContextExt ctx = createNamingContext(orb,
					strFullPath, strFullPath.length - 1);

			// Get the Factory Object

			NameComponent PackageFactory_NameComp[] = new NameComponent[1];
			// Example: path {"A","B","Svc"} makes contexts A and A/B (kind "Context"), then
			// resolves "Svc" of kind "Factory" inside A/B.
			PackageFactory_NameComp[0] = new NameComponent(strFullPath[strFullPath.length - 1],
					"Factory");

			return ctx.resolve(PackageFactory_NameComp);
		} catch (Exception ex) {
			logger.error(ex);
		} finally {
			// Give the caller's context loader back
			Thread.currentThread().setContextClassLoader(oldLoader);
		}
		return null;

	}

	private static NamingContextExt createNamingContext(ORB orb,
			String[] strContextFullPath, int iLen) {

		// Each shorter prefix is made first, parent before child, because bind_new_context needs
		// the parent already bound; for iLen 2, A is ensured before A/B.
		for (int iCnt = 1; iCnt < iLen; iCnt++) {
			// RecursiveCall
			createNamingContext(orb, strContextFullPath, iCnt);
		}
		NamingContextExt ctx = getNamingContext(orb);

		org.omg.CORBA.Object Naming_ctx = null;
		try {
			NameComponent NameComp[] = new NameComponent[iLen];
			for (int iCnt = 0; iCnt < iLen; iCnt++) {
				NameComp[iCnt] = new NameComponent(strContextFullPath[iCnt],
						"Context");
			}
			try {
				// With no contexts on the path the factory lies in the root context itself.
				Naming_ctx = (iLen == 0) ? ctx : ctx.resolve(NameComp);
			} catch (NotFound ex) {
				try {
					// AlreadyBound means the context appeared between resolve and bind, so the
					// branch below simply resolves it again.
					ctx.bind_new_context(NameComp);
					Naming_ctx = ctx.resolve(NameComp);
				} catch (AlreadyBound already) {
					logger.error(already);
					Naming_ctx = ctx.resolve(NameComp);
				} catch (Exception exp) {
					logger.error(exp);
				}
			} catch (Exception ex) {
				logger.error(ex);
			}
			// If every lookup failed, Naming_ctx stays null and narrow returns null.
			return NamingContextExtHelper.narrow(Naming_ctx);

		} catch (Exception ex) {
			logger.error(ex);
		}
		return null;

	}

	private static NamingContextExt getNamingContext(ORB orb) {
		org.omg.CORBA.Object Naming_obj = null;
		NamingContextExt ctx = null;
		logger.debug("Trying to get the Naming context");
		try {
			Naming_obj = orb.resolve_initial_references("NameService");
			
		} catch (InvalidName ex) {
			logger.error(ex);
		} catch (Exception e) {
			logger.error(e);
		}

		// A missing NameService is only logged; narrow then yields null and callers fail later.
		if (Naming_obj == null)
			logger.debug("The Naming Service Object is null");
		try {
			ctx = NamingContextExtHelper.narrow(Naming_obj);
			if (ctx == null)
				logger.debug("The Naming Context Object is null . This object does not implement a NamingContext");
			else
				logger.debug("Naming Context Acquired....");
			
		} catch (Exception e) {
			logger.error(e);
		}
		return ctx;
	}
}
