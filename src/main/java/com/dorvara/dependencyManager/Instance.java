package com.dorvara.dependencyManager;

/**
 * One registered object, with the class and the bean name it was registered under.
 */
public class Instance {
	
	private Class clazz;
	private String name;
	private Object element;
	// True when the object was built through an @Inject constructor
	private boolean injectedConstructor;
	
	public Instance(Class clazz, String name, Object element) {
		this(clazz,name,element,false);
	}
	
	public Instance(Class clazz, String name, Object element, boolean injectedConstructor) {
		this.clazz=clazz;
		this.name=name;
		this.element=element;
		this.injectedConstructor=injectedConstructor;
	}

	public Class getClazz() {
		return clazz;
	}

	public String getName() {
		return name;
	}

	public Object getElement() {
		return element;
	}
}
