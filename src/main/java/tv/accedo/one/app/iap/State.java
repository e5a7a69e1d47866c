package tv.accedo.one.app.iap;

/**
 * A class that can be used to represent the state of a given operation.
 */
public enum State {
	
	/**
	 * The operation has been kicked off but has yet to complete.
	 */
	LOADING,
	
	/**
	 * The operation has succeeded.
	 */
	SUCCESS,
	
	/**
	 * The operation has failed.
	 */
	ERROR;
}
