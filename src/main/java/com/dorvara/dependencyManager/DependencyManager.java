/*
 * Builds and wires objects by reflection: browse collects classes from the listed packages, then
 * connectDependencies creates every @Bean class, fills its @Inject fields (or, for an @Inject
 * getter, calls the matching setter) and runs its lifecycle methods. Each dependency goes through
 * getInstance, which reuses a cached object from instances when one matches by type and bean name,
 * and otherwise creates, wires and caches a new one. Per object the order is constructor,
 * @AfterConstructor methods, injection, then @AfterSetters methods. browse must run before
 * connectDependencies, because bean discovery and interface resolution read only classes.
 * Afterwards getBean reads from the cache and never creates anything.
 */
package com.dorvara.dependencyManager;

import com.dorvara.dependencyManager.annotations.AfterConstructor;
import com.dorvara.dependencyManager.annotations.AfterSetters;
import com.dorvara.dependencyManager.annotations.Bean;
import com.dorvara.dependencyManager.annotations.Inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class DependencyManager {
	
	protected static final Object[] EMPTY_ARGS=new Object[0];
	
	/**
	 * The list given to the constructor or setPackages is stored as is, so the caller and this
	 * manager share the same list object.
	 */
	private List<String> packages;
	/**
	 * Filled by browse without duplicates; connectDependencies and the interface branch of
	 * newInstance search only this list.
	 */
	private List<Class<Object>> classes;
	/**
	 * Cache of created objects; every lookup scans it in insertion order and returns the first
	 * match.
	 */
	private List<Instance> instances;
	
	public DependencyManager(List<String> packages) {
		this.packages=packages;
		classes=new ArrayList<>();
		instances=new ArrayList<>();		
	}
	
	public DependencyManager() {
		this(new ArrayList<>());
	}
	
	public DependencyManager(String pack) {
		this();
		packages.add(pack);
	}
	public List<Class<Object>> getClasses() {
		return classes;
	}

	public List<String> getPackages() {
		return packages;
	}

	public void setPackages(List<String> packages) {
		this.packages = packages;
	}
	/**
	 * Returns false for a name already present, so each package is scanned once per browse.
	 */
	public boolean addPackage(String packageName) {
		return packages.contains(packageName)?false:packages.add(packageName);
	}
	public void clearPackages() {
		packages.clear();
	}
	public void clearClasses() {
		classes.clear();
	}
	public void clearInstances() {
		instances.clear();
	}
	/**
	 * Calling again after adding a package appends only classes not already present.
	 */
	public void browse() throws ClassNotFoundException {
		List<Class<Object>> list;
		for(String pack:packages) {
			list=PackageManager.getClasses(pack);
			for(Class<Object> clazz:list) {
				if(!classes.contains(clazz)) {
					classes.add(clazz);
				}
			}
		}
	}
	
	/**
	 * Only interfaces declared directly on clazz count; one reached through a superclass or a
	 * superinterface does not match.
	 */
	protected boolean implementInterface(Class clazz,Class interfaceItem) {
		for(Class interfaceAux:clazz.getInterfaces()) {
			if(interfaceAux.equals(interfaceItem)) {
				return true;
			}
		}
		return false;
	}
	protected boolean implementInterface(Class clazz,Class interfaceItem,String beanName) {
		boolean implement=implementInterface(clazz,interfaceItem);
		return implement && equalsBeansName(clazz, beanName);
	}
	// An empty bean name matches any other name
	protected boolean equalsBeansName(String bean1, String bean2) {
		return bean1.equals("") || bean2.equals("")?true:bean1.equals(bean2);
	}
	protected boolean equalsBeansName(Class bean1Class, String bean2) {
		return equalsBeansName(getBeanName(bean1Class), bean2);
	}
	protected Instance newInstance(Class clazz,String beanName) 
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, 
				SetterMethodNotFoundException
	{
		// Each class in classes that directly implements the interface with a matching bean name
		// is visited and obj is overwritten, so the last such class in list order wins. A cached
		// instance is reused; otherwise one is built with the empty name and labelled with
		// beanName.
		if(clazz.isInterface()) {
			Instance obj=null;
			for(Class auxClazz:classes) {				
				if(implementInterface(auxClazz,clazz,beanName)) {
					obj=findByClassAndName(auxClazz, beanName);
					if(obj==null) {
						obj=new Instance(auxClazz, beanName, newInstance(auxClazz, "").getElement());
					}
				}
			}
			if(obj==null) {
				throw new InstantiationException("Could not find an implementation of "+clazz.getName()
					+" with the bean name "+beanName);
			}
			return obj;
		}
		Constructor iConstructor=getInjectedConstructor(clazz);
		Instance obj;
		if(iConstructor!=null) {
			obj=createInjectedConstructorInstance(clazz,iConstructor);
		}else{
			// Without an @Inject constructor the requested name must equal the class's @Bean name
			// or be empty: a class with name "a" requested as "b" throws.
			if(getBeanName(clazz).equals(beanName) || "".equals(beanName)) {
				validateClassBeforeInstantation(clazz);
				obj=new Instance(clazz,getBeanName(clazz),clazz.newInstance());
			}else {
				throw new InstantiationException("Couldn't find a bean of type "+clazz.getName()
					+" and bean name "+beanName);
			}
		}
		// Runs before any field is injected, so @AfterConstructor methods see injected fields
		// still unset.
		executeAfterConstructor(obj.getElement());
		return obj;
	}
	protected void validateClassBeforeInstantation(Class clazz) 
			throws InstantiationException 
	{
		if(isAbstractClass(clazz)) {
			throw new InstantiationException("Trying to instanciate an "
					+ "abstract class: "+clazz.getName());
		}
	}
	private boolean isAbstractClass(Class clazz) {
		return Modifier.isAbstract(clazz.getModifiers());
	}
	protected void executeAfterConstructor(Object object)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException 
	{
		executeMethodsWithAnno(object, AfterConstructor.class);
	}
	protected void executeAfterSetters(Object object)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException 
	{
		executeMethodsWithAnno(object, AfterSetters.class);
	}
	protected void executeMethodsWithAnno(Object object,Class annotationClass)
			throws IllegalAccessException, IllegalArgumentException, InvocationTargetException 
	{
		// Only methods declared on the runtime class itself are run; inherited annotated methods
		// are skipped. They get no arguments, so each must take no parameters.
		for(Method method:object.getClass().getDeclaredMethods()) {
			if(method.isAnnotationPresent(annotationClass)) {
				method.setAccessible(true);
				method.invoke(object, EMPTY_ARGS);
				method.setAccessible(false);
			}
		}
	}
	/**
	 * Every parameter is resolved, reused or newly created, before the constructor runs; the
	 * abstract-class check happens only after that.
	 */
	protected Instance createInjectedConstructorInstance(Class clazz,Constructor iConstructor) 
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, SetterMethodNotFoundException {
		Object[] parameterFound;
		Parameter[] parameters=iConstructor.getParameters();
		parameterFound=new Object[parameters.length];
		Instance instance;
		int i=0;
		for(Parameter parameter:iConstructor.getParameters()) {
			instance=getInstance(parameter);
			parameterFound[i++]=instance.getElement();
		}
		validateClassBeforeInstantation(clazz);
		return new Instance(clazz,getBeanName(clazz), iConstructor.newInstance(parameterFound),true);
	}
	protected Instance getInstance(Parameter parameter)
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, 
				SetterMethodNotFoundException{
		Instance obj;
		Inject inject=parameter.getAnnotation(Inject.class);
		if(inject!=null) {
			obj=getInstance(parameter.getType(), inject);
		}else {
			obj=getInstance(parameter.getType(), "");
		}
		return obj;
	}
	protected Constructor getInjectedConstructor(Class clazz) {
		for(Constructor c:clazz.getDeclaredConstructors()) {
			if(c.isAnnotationPresent(Inject.class)) {
				return c;
			}
		}
		return null;
	}
	protected void setFieldValue(Class clazz,Field field,Object object)
			throws InstantiationException, IllegalAccessException, SetterMethodNotFoundException, IllegalArgumentException, InvocationTargetException {
		Inject injectAnno=field.getAnnotation(Inject.class);
		if(injectAnno==null) {
			Method getter=findGetter(clazz, field);
			if(getter!=null && getter.isAnnotationPresent(Inject.class)) {
				injectAnno=getter.getAnnotation(Inject.class);
				Method setter=findSetter(clazz, field);
				if(setter==null) {
					throw new SetterMethodNotFoundException("Could not find the setter method of "
						+clazz.getName()+"."+field.getName());
				}
				setter.setAccessible(true);
				setter.invoke(object, getInstance(field,injectAnno).getElement());
				setter.setAccessible(false);
			}
		}else {
			Instance instance=getInstance(field, injectAnno);
			field.setAccessible(true);
			field.set(object, instance.getElement());
			field.setAccessible(false);			
		}
	}
	public void connectDependencies() 
			throws IllegalArgumentException, IllegalAccessException, InstantiationException, SetterMethodNotFoundException, InvocationTargetException {
		Instance instance;
		for(Class<Object> clazz:classes) {
			if(clazz.isAnnotationPresent(Bean.class)) {
				instance=newInstance(clazz,getBeanName(clazz));
				instances.add(instance);
				Object object=instance.getElement();
				for(Field field:getDeclaredFields(clazz)) {
					setFieldValue(clazz, field, object);
				}
				executeAfterSetters(object);
			}
		}
	}

	private Instance getInstance(Class clazz, Inject injectAnno)
			throws InstantiationException, IllegalAccessException, SetterMethodNotFoundException, IllegalArgumentException, InvocationTargetException {
		return getInstance(clazz, injectAnno.name());
	}
	private Instance getInstance(Class clazz,String name) 
			throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, SetterMethodNotFoundException
	{
		Instance element;
		if("".equals(name)) {
			element=findByClass(clazz);
		}else {
			element=findByClassAndName(clazz, name);
		}
		if(element==null) {
			element=createInstance(clazz, name);
			instances.add(element);
		}
		return element;
	}

	private Instance getInstance(Field field, Inject injectAnno)
			throws InstantiationException, IllegalAccessException, SetterMethodNotFoundException, IllegalArgumentException, InvocationTargetException {
		return getInstance(field.getType(),injectAnno);
	}

	protected String getInjectName(Field field) {
		Inject injectAnno=field.getAnnotation(Inject.class);
		return injectAnno!=null?injectAnno.name():"";
	}

	protected String getBeanName(Class clazz) {
		Bean beanAnno=(Bean) clazz.getAnnotation(Bean.class);
		return beanAnno!=null?beanAnno.name():"";
	}
	protected List<Method> findAccessor(Class clazz,Field field,String which) {
		String fieldName=field.getName();
		List<Method> methods=new LinkedList<>();
		// For field "repo" and which "get" this builds "getRepo".
		String methodName=which+Character.toUpperCase(fieldName.charAt(0))+fieldName.substring(1);
		LinkedList<Class> classes=new LinkedList<>();
		classes.add(clazz);
		// Searches from clazz up to Object, so a subclass's overloads come before a superclass's.
		for(Class superClass=clazz.getSuperclass();superClass!=null;superClass=superClass.getSuperclass()) {
			classes.add(superClass);
		}
		for(Class classAux:classes) {
			for(Method method:classAux.getDeclaredMethods()) {
				if(methodName.equals(method.getName())) {
					methods.add(method);
				}
			}
		}
		return methods;
	}
	protected Method findGetter(Class clazz,Field field) {
		List<Method> methods=findAccessor(clazz, field, "get");
		for(Method method:methods) {
			// The return type must equal the field type exactly; a subtype or supertype does not
			// match.
			if(method.getParameterCount()==0 && method.getReturnType().equals(field.getType())) {
				return method;
			}
		}
		return null;
	}
	
	protected Method findSetter(Class clazz,Field field) {
		List<Method> methods=findAccessor(clazz, field, "set");
		Parameter[] parameters;
		for(Method method:methods) {
			parameters=method.getParameters();
			// Exactly one parameter whose type equals the field type; the first match in
			// findAccessor order wins.
			if(method.getParameterCount()==1 && field.getType().equals(parameters.length>=1?parameters[0].getType():null)) {
				return method;
			}
		}
		return null;
	}
	
	private Instance createInstance(Class clazz,String beanName) 
			throws InstantiationException, IllegalAccessException, SetterMethodNotFoundException, IllegalArgumentException, InvocationTargetException {
		Instance instance=newInstance(clazz,beanName);
		Object object=instance.getElement();
		for(Field field:getDeclaredFields(instance.getClazz())) {
			setFieldValue(instance.getClazz(), field, object);
		}
		executeAfterSetters(object);
		return instance;
	}

	private Instance findByClassAndName(Class clazz,String name) {
		// For an interface only direct implementation counts; for a class, an instance of B
		// extends A matches a request for A. An empty name on either side matches any name.
		if(clazz.isInterface()) {
			for(Instance instance:instances) {
				if(implementInterface(instance.getClazz(),clazz,name)) {
					return instance;
				}
			}
		}else {
			for(Instance instance:instances) {
				if(getAllClasses(instance.getClazz()).contains(clazz) && equalsBeansName(instance.getName(), name)) {
					return instance;
				}
			}
		}
		return null;
	}
	/**
	 * Lists clazz followed by its superclasses up to Object; interfaces are not included.
	 */
	public List<Class> getAllClasses(Class clazz){
		List<Class> classes=new LinkedList<>();
		classes.add(clazz);
		for(Class superClass=clazz.getSuperclass();superClass!=null;superClass=superClass.getSuperclass()) {
			classes.add(superClass);
		}
		return classes;
	}
	private Instance findByClass(Class clazz) {
		return findByClassAndName(clazz, "");
	}
	/**
	 * Returns null when nothing cached matches, without creating a bean; the empty name accepts
	 * any bean name.
	 */
	public <T> T getBean(Class<T> clazz) {
		Instance instance=findByClass(clazz);
		return instance!=null? (T) instance.getElement():null;
	}
	public <T> T getBean(Class<T> clazz,String name) {
		Instance instance=findByClassAndName(clazz, name);
		return instance!=null? (T) instance.getElement():null;
	}
	public List<Instance> getInstances() {
		return instances;
	}
	// Fields of the topmost superclass come first
	public List<Field> getDeclaredFields(Class clazz) {
		List<Field> fields=new ArrayList<>(clazz.getDeclaredFields().length);
		Class superClass=clazz.getSuperclass();
		Stack<Class> classes=new Stack<>();
		classes.push(clazz);
		// For C extends B this pushes C, B and Object, so popping yields Object, B, then C.
		for(;superClass!=null;superClass=superClass.getSuperclass()) {
			classes.push(superClass);
		}
		while(!classes.isEmpty()) {
			for(Field field:classes.pop().getDeclaredFields()) {
				fields.add(field);
			}			
		}
		return fields;
	}
}
