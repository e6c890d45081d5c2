package com.sysavio.amsadi;

import org.omg.CORBA.ORB;
import org.omg.CosNaming.NamingContextExt;
import org.omg.CosNaming.NamingContextExtHelper;

// A caller of ISAUtil: the last argument is the factory's path, such as sales/east/Orders; the
// others go to the ORB.
public class Example {

	public static void main(String[] args) throws Exception {
		ORB orb = ISAUtil.orb_main(args);
		String[] strFullPath = args[args.length - 1].split("/");
		org.omg.CORBA.Object obj = ISAUtil.getFactoryObject(orb, strFullPath);
		System.out.println("Factory: " + obj);
		if (obj == null) {
			// Does once the part of the server that binds the factory: a new naming context
			// stands in for it.
			NamingContextExt ctx = NamingContextExtHelper.narrow(orb
					.resolve_initial_references("NameService"));
			ctx.bind(ctx.to_name(String.join(".Context/", strFullPath) + ".Factory"), ctx.new_context());
			System.out.println("Bound, then Factory: " + ISAUtil.getFactoryObject(orb, strFullPath));
		}
		orb.shutdown(false);
	}
}
