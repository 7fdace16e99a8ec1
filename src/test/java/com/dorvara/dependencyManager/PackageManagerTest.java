/*
 * Checks that getClasses reads jars. It writes a jar holding a directory entry and one copied
 * class file, then makes a parent-less class loader over that jar the context loader. It expects
 * exactly that class back, defined by that loader.
 */
package com.dorvara.dependencyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackageManagerTest {
	
	@Rule
	public TemporaryFolder folder=new TemporaryFolder();
	
	@Test
	public void getClassesFindsClassesOfSubpackagesInsideAJar() throws Exception {
		File jar=folder.newFile("classes.jar");
		try(JarOutputStream out=new JarOutputStream(new FileOutputStream(jar))) {
			// Without this directory entry the loader finds no com/dorvara resource, and
			// getClasses would report the package as missing.
			out.putNextEntry(new JarEntry("com/dorvara/"));
			out.putNextEntry(new JarEntry("com/dorvara/dependencyManager/Instance.class"));
			Files.copy(Paths.get(Instance.class.getResource("Instance.class").toURI()), out);
		}
		Thread thread=Thread.currentThread();
		ClassLoader previous=thread.getContextClassLoader();
		// The null parent keeps the test's own class path out, so the only Instance found is the
		// one inside the jar.
		try(URLClassLoader jarLoader=new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)) {
			thread.setContextClassLoader(jarLoader);
			List<Class<Object>> classes=PackageManager.getClasses("com.dorvara");
			assertEquals(1, classes.size());
			assertEquals(Instance.class.getName(), classes.get(0).getName());
			assertSame(jarLoader, classes.get(0).getClassLoader());
		}finally {
			// Restored in finally, so a failing assertion cannot leave the jar loader as the
			// context loader for later tests.
			thread.setContextClassLoader(previous);
		}
	}
}
