/*
 * Checked exception thrown by DependencyManager when a getter carries @Inject but no one-parameter
 * setter of the field's exact type exists in the class or its superclasses.
 */
package com.dorvara.dependencyManager;

public class SetterMethodNotFoundException extends Exception{

	private static final long serialVersionUID = 1L;

	public SetterMethodNotFoundException() {
	}

	public SetterMethodNotFoundException(String message) {
		super(message);
	}

	public SetterMethodNotFoundException(Throwable cause) {
		super(cause);
	}

	public SetterMethodNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public SetterMethodNotFoundException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}	
}
