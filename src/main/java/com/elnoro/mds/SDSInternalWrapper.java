/*
 * Wraps a native library as a single process-wide instance. The static block loads the library
 * once, when the enum class is initialized. setPaths stores directories, and startService passes
 * them to native code to create an instance whose handle is kept as a long. The request and
 * registration methods pass their arguments straight to native calls and return the native int
 * result without reading the stored handle. After startService the handle can be given to a legacy
 * handler, and close clears it so that a later startService creates a new one.
 */
package com.elnoro.mds;

import android.content.Context;
import android.util.Log;

public enum SDSInternalWrapper {

	INSTANCE; // singleton...

	private static final String TAG = "SDSInternalWrapper";
	private static final String MDS_LIBNAME = "mds";

	/**
	 * Boxed so that null can mean no native instance yet; startService creates one only while this
	 * is null, and close resets it.
	 */
	private Long mSDSInternal = null;
	private String mDataPath, mConfigPath, mTempPath;
	private SDSInternalDelegate delegate;

	SDSInternalWrapper() {
		Log.d(TAG, "SDSInternalWrapper constructor called");
	}
	
	SDSInternalWrapper(Context context, String dataDir, String fsPathConfigs) {
		this.setPaths(dataDir, fsPathConfigs);
	}

	/**
	 * Runs once, at class initialization, before any native method can be called. A load failure
	 * is only logged, so the class still initializes and later native calls throw
	 * UnsatisfiedLinkError.
	 */
	static
	{
		try
		{
            Log.d(TAG, "Start load library call ["+MDS_LIBNAME+"]");
            System.loadLibrary(MDS_LIBNAME);
            Log.d(TAG, "Finished load library call ["+MDS_LIBNAME+"]");
		}
		catch (UnsatisfiedLinkError e)
		{
			Log.e(TAG, String.format("System.loadLibrary("+MDS_LIBNAME+") FAILED! Error: sds: %s", e));
		}
	}

	/** 
	 * Closes the SDSInternal.
	 */
	public void close() {
		Log.d(TAG, "close() called");
		// Drops only the Java reference, so the next startService calls createSDS2paths again.
		mSDSInternal = null;
		
		// ToDo: Terminate the actual object
	}
	
    /** 
     * Calls close() implicitly.
     */
	public void dispose() {
		Log.d(TAG, "dispose() called");
		this.close();
	}
	
	private native long createSDS2paths(String dataPath, String filePath, String tempPath);
	
	private native void sdsSetDelegate(Object delegate);

	private native int sdsPost(String path, String json);
	private native int sdsPut( String path, String json );
	private native int sdsDel( String path, String json );
	private native int sdsGet ( String path, String response);
	
	//  MDS Resources
	private native int sdsRegisterMdsResource( String uri, String resourceClientMeta );

	//  WB Resources
	private native int sdsRegisterWbResource( String uri, String resourceClientMeta );
	
	public enum DebugLevel { LOG_LEVEL_TRACE, LOG_LEVEL_DEBUG, LOG_LEVEL_INFO, LOG_LEVEL_SUCCESS, LOG_LEVEL_ERROR }
	
	public enum ServiceType {
		Nightly(0), Testing(1), Production(2), Partner(3), Preprod(4), Localhost(5), ExternalTest(6), Developer(7);
	
	    private final int value;    
	    
	    ServiceType(int value) {
	        this.value = value;
	    }
	    public int getValue() {
	        return value;
	    }
	    
	    /**
	     * Scans values() in order and returns null when no constant has that number, for example
	     * 8.
	     */
	    public static ServiceType fromInteger(int serviceType) {
	    	ServiceType foundServiceType = null;
	    	
	    	for(ServiceType entry : ServiceType.values()) {
	    		if(entry.getValue() == serviceType) {
	    			foundServiceType = entry;
	    			break;
	    		}
	    	}
	    	
	    	return foundServiceType;
	    }
	    
	    /**
	     * Matches the exact constant name, case-sensitively: "Testing" gives Testing and "testing"
	     * gives null. Null input also gives null, since equals(null) is false.
	     */
	    public static ServiceType fromString(String serviceType) {
	    	ServiceType foundServiceType = null;
	    	
	    	for(ServiceType entry : ServiceType.values()) {
	    		if(entry.toString().equals(serviceType)) {
	    			foundServiceType = entry;
	    			break;
	    		}
	    	}
	    	
	    	return foundServiceType;
	    }
	};
	
	/**
	 * Enables or disables the debug loglines.
	 * @param level Debug level.
	 */
	public void setDebugLevel(DebugLevel level) {
		// The level is not forwarded anywhere yet
		level.ordinal();
	}
	
    public void setPaths(String appDataDir, String fsPathConfigs )
    {
    	mDataPath = appDataDir;
    	mConfigPath = fsPathConfigs;
    }


    public void setPaths(String appDataDir, String fsPathConfigs, String fsPathTmp )
    {
    	// Reuses the two-path overload so both overloads store data and config the same way; only
    	// this one sets the temp path.
    	setPaths(appDataDir, fsPathConfigs);
    	mTempPath = fsPathTmp;
    }
	
	/**
	 * Set delegate for notifications and pass it to the native side.
	 */
	public void setDelegate(SDSInternalDelegate delegate) // callback to some delegate object
	{
		this.delegate = delegate;
		// The field holds a Java reference to the same object handed to native code.
		sdsSetDelegate(this.delegate);
	}
	
	/**
	 * Starts the service, creating the native instance only once.
	 */
	public void startService(String elnoroDeviceMacAddress, ServiceType serviceType )
	{		
		// Missing paths are only logged, not rejected, so null values reach the native constructor
		// as they are.
		if (mDataPath == null)
		{
			Log.d( TAG, "startService: mDataPath==null " );
		}

		if (mConfigPath== null)
		{
			Log.d( TAG, "startService: mConfigPath==null " );
		}

		String tempPath = mTempPath;
		// Without an explicit temp path the data directory is also used for temp files; for
		// example, setPaths("/d", "/c") gives a temp path of "/d".
		if (tempPath == null)
		{
			tempPath = mDataPath;
		}

		Log.d(TAG, "startService: mDataPath: "+ mDataPath + ", mConfigPath: "+mConfigPath + ", tempPath: " + tempPath);
        Log.d( TAG, "calling createSDS2paths." );
		
		//	Construct only once
		if ( mSDSInternal == null)
		{
            mSDSInternal = createSDS2paths(mDataPath, mConfigPath, tempPath);
		}
	}
	
	public void initLegacyHandler(LegacyHandlerInterface handler, Context context) {
		
		// Passes the handle stored by startService; before startService or after close it is null.
		boolean inited = handler.init( mSDSInternal, context );
		
		if(!inited)
			Log.e(TAG, "Error while initializing LegacyHandlerInterface.");
	}
	
	/**
	 * POST
	 * @param path SDS path
	 * @param json JSON content
	 */
	public int post(String path, String json) {
		return sdsPost( path, json );
	}
	
	public int get(String path, String response) {
		// The response string is passed in, not filled or returned; the native int is the only
		// result.
		return sdsGet( path, response);
	}
	
	/**
	 * Put
	 */ 
	public int put( String path, String json ) {
		return sdsPut( path, json );
	}
	
	/**
	 * Delete
	 */  
	public int del( String path, String json ) {
		return sdsDel( path, json );
	}
	
	//  MDS Resources
	public int registerMdsResource( String uri, String resourceClientMeta ) {
		return sdsRegisterMdsResource( uri, resourceClientMeta );
	}
	
	//  WB Resources
	public int registerWbResource( String uri, String resourceClientMeta ) {
		return sdsRegisterWbResource( uri,  resourceClientMeta );
	}
	
}
