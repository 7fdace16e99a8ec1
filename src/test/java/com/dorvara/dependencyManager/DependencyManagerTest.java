/*
 * Checks the dependency manager against fixture packages under one shared root. Most tests scan
 * and connect a single fixture subpackage through connect, then inspect the resulting beans.
 * Failure tests expect a given exception type and, where they check a message, only a fragment of
 * it.
 */
package com.dorvara.dependencyManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dorvara.dependencyManager.fixtures.graph.Graph;
import com.dorvara.dependencyManager.fixtures.plainGetter.PlainGetter;
import com.dorvara.dependencyManager.fixtures.viaInterface.ViaInterface;

import java.util.Arrays;

import org.junit.Test;

public class DependencyManagerTest {
	
	private static final String FIXTURES="com.dorvara.dependencyManager.fixtures";
	
	/**
	 * Browse runs before connectDependencies, the same order Main uses.
	 */
	private DependencyManager connect(String pack) throws Exception {
		DependencyManager manager=new DependencyManager(FIXTURES+"."+pack);
		manager.browse();
		manager.connectDependencies();
		return manager;
	}
	
	@Test
	public void addPackageRefusesADuplicate() {
		DependencyManager manager=new DependencyManager("a");
		// Adding the constructor's package again is refused. A new package is appended after it,
		// in order.
		assertFalse(manager.addPackage("a"));
		assertTrue(manager.addPackage("b"));
		assertEquals(Arrays.asList("a", "b"), manager.getPackages());
	}
	
	@Test
	public void browseCollectsSubpackagesOnceAndKeepsThemWhenAPackageIsMissing() throws Exception {
		DependencyManager manager=new DependencyManager(FIXTURES);
		manager.browse();
		int found=manager.getClasses().size();
		assertTrue(manager.getClasses().contains(Graph.Host.class));
		// A second browse over the same packages must not add any class twice.
		manager.browse();
		assertEquals(found, manager.getClasses().size());
		// A missing package makes browse throw with its name in the message. The classes found
		// earlier must still be registered afterwards.
		manager.addPackage("com.dorvara.nowhere");
		try {
			manager.browse();
			fail();
		}catch(ClassNotFoundException e) {
			assertTrue(e.getMessage().contains("com.dorvara.nowhere"));
		}
		assertEquals(found, manager.getClasses().size());
	}
	
	@Test
	public void connectDependenciesWiresFieldsGettersConstructorsAndHooks() throws Exception {
		Graph.Host host=connect("graph").getBean(Graph.Host.class);
		assertNotNull(host.field);
		assertNotNull(host.getViaGetter());
		// The greeter must resolve to the bean that greets bye, not the one that greets hello.
		assertEquals("bye", host.greeter.greet());
		// The recorded events must show the after-constructor hook before the after-setters hook,
		// each run once.
		assertEquals(Arrays.asList("constructor true", "setters true"), host.events);
	}
	
	@Test
	public void connectDependenciesLeavesAFieldWithAPlainGetterAlone() throws Exception {
		// A getter without @Inject triggers no injection, so the title keeps the value the fixture
		// gives it.
		assertEquals("untitled", connect("plainGetter").getBean(PlainGetter.Book.class).getTitle());
	}
	
	@Test
	public void connectDependenciesWiresAnImplementationReachedThroughItsInterface() throws Exception {
		// The user's repo is reached through an interface, yet the implementation behind it must
		// still get its own printer injected.
		ViaInterface.RepoImpl repo=(ViaInterface.RepoImpl) connect("viaInterface").getBean(ViaInterface.User.class).repo;
		assertNotNull(repo.printer);
	}
	
	@Test
	public void connectDependenciesRunsAfterConstructorOnceOnAnImplementation() throws Exception {
		ViaInterface.RepoImpl repo=(ViaInterface.RepoImpl) connect("viaInterface").getBean(ViaInterface.User.class).repo;
		// The counter must be 1, so reaching the implementation through its interface must not
		// rerun its hook.
		assertEquals(1, repo.constructed);
	}
	
	@Test
	public void getBeanFindsByClassAndByNameOrGivesNull() throws Exception {
		DependencyManager manager=connect("graph");
		assertEquals("hello", manager.getBean(Graph.Greeter.class, "hello").greet());
		// Looking up the implementation class, and the interface with the name bye, must give the
		// very same object.
		assertSame(manager.getBean(Graph.Bye.class), manager.getBean(Graph.Greeter.class, "bye"));
		// An unknown name or an unregistered type yields null rather than an exception.
		assertNull(manager.getBean(Graph.Greeter.class, "nobody"));
		assertNull(manager.getBean(String.class));
	}
	
	@Test
	public void connectDependenciesRefusesAnAbstractBean() throws Exception {
		try {
			connect("abstractBean");
			fail();
		}catch(InstantiationException e) {
			// Only this message fragment is checked, so rewording the message breaks the test.
			assertTrue(e.getMessage().contains("abstract class"));
		}
	}
	
	@Test
	public void connectDependenciesFailsWithoutTheNamedImplementation() throws Exception {
		try {
			connect("missingImplementation");
			fail();
		}catch(InstantiationException e) {
			// The message must name the bean that has no implementation, here other.
			assertTrue(e.getMessage().contains("bean name other"));
		}
	}
	
	@Test(expected=SetterMethodNotFoundException.class)
	public void connectDependenciesNeedsTheSetterOfAnInjectedGetter() throws Exception {
		connect("noSetter");
	}
}
