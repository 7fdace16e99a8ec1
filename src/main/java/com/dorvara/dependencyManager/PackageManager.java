/*
 * Finds the classes under a package by asking the context class loader for each location that
 * holds the package path. Folders are walked recursively and jar entries are matched by prefix,
 * both yielding fully qualified names. Loading starts only once every location has been read. A
 * missing package, an unreadable location or an unloadable name surfaces as
 * ClassNotFoundException.
 */
package com.dorvara.dependencyManager;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PackageManager {
	
	private static final String CLASS_SUFFIX=".class";
	
	/**
	 * Returns the classes of the package and of its subpackages, as found on the class path of the
	 * thread's context class loader, in folders and in jars alike. The classes are loaded but not
	 * initialized.
	 */
	public static List<Class<Object>> getClasses(String pack) throws ClassNotFoundException {
		ClassLoader classLoader=Thread.currentThread().getContextClassLoader();
		// For example, com.dorvara becomes com/dorvara, the form used for resource names and jar
		// entries.
		String path=pack.replace('.', '/');
		List<String> classNames=new ArrayList<>();
		try {
			Enumeration<URL> resources=classLoader.getResources(path);
			// Checked before the loop, so a package absent from every class path root fails
			// instead of giving an empty list.
			if(!resources.hasMoreElements()) {
				throw new ClassNotFoundException("Could not find the package "+pack);
			}
			while(resources.hasMoreElements()) {
				URL resource=resources.nextElement();
				if("jar".equals(resource.getProtocol())) {
					// Jar entries are full slash paths, so the slash form of the package is passed
					// for prefix matching.
					findClassNames(((JarURLConnection) resource.openConnection()).getJarFile(), path, classNames);
				}else {
					// Folders get the dotted package, which the recursion extends with each
					// subfolder name.
					findClassNames(new File(resource.toURI()), pack, classNames);
				}
			}
		}catch(IOException | URISyntaxException e) {
			throw new ClassNotFoundException("Could not read the package "+pack, e);
		}
		// Names are gathered first, so no class is loaded until all locations have been read.
		List<Class<Object>> classes=new ArrayList<>(classNames.size());
		for(String className:classNames) {
			classes.add((Class<Object>) classLoader.loadClass(className));
		}
		return classes;
	}
	
	private static void findClassNames(File directory,String pack,List<String> classNames) {
		File[] files=directory.listFiles();
		// listFiles gives null when the file is not a readable directory, and that location is
		// then skipped.
		if(files==null) {
			return;
		}
		for(File file:files) {
			String fileName=file.getName();
			if(file.isDirectory()) {
				findClassNames(file, pack+"."+fileName, classNames);
			}else if(fileName.endsWith(CLASS_SUFFIX)) {
				// Foo.class under shop.util gives shop.util.Foo. Nested classes such as
				// Graph$Host.class keep the $ in the name, which loadClass accepts.
				classNames.add(pack+"."+fileName.substring(0, fileName.length()-CLASS_SUFFIX.length()));
			}
		}
	}
	
	private static void findClassNames(JarFile jar,String path,List<String> classNames) {
		Enumeration<JarEntry> entries=jar.entries();
		while(entries.hasMoreElements()) {
			String entryName=entries.nextElement().getName();
			// The trailing slash keeps a sibling such as com/dorvaraX from matching com/dorvara.
			// Directory entries end in / and fail the suffix test.
			if(entryName.startsWith(path+"/") && entryName.endsWith(CLASS_SUFFIX)) {
				// For example, com/dorvara/dependencyManager/Instance.class becomes
				// com.dorvara.dependencyManager.Instance.
				classNames.add(entryName.substring(0, entryName.length()-CLASS_SUFFIX.length()).replace('/', '.'));
			}
		}
	}
}
