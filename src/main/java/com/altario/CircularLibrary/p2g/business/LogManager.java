package com.altario.CircularLibrary.p2g.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationListener;
import com.altario.CircularData.DataUtils;
import com.altario.CircularData.p2g.data.LogData;
import com.altario.CircularData.p2g.data.WSConstants;
import com.altario.CircularLibrary.R;
import com.altario.CircularLibrary.access.NetworkManager;
import com.altario.CircularLibrary.access.persistence.ConfigurationManager;
import com.altario.CircularLibrary.access.persistence.FileManager;
import com.altario.CircularLibrary.util.ActivityUtil;
import com.altario.access.webservice.p2g.apis.WSManagerErrorEventApi;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

/**
 * Singleton that builds XML log entries. Fatal and error entries are stored in files under
 * logs/<severity> and sent later by commitLogFiles. Warning and info entries are sent at once and
 * saved to file only if the send fails. It also listens for location updates so that each entry
 * can carry GPS coordinates.
 */
public class LogManager implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	// region Properties.

	private static LogManager mInstance           = null;	
	private File              currentFile         = null;
	private Boolean           logFinished         = null;
	private static boolean    logDirsCreated;

	//Error handler receivers.
	private BroadcastReceiver   mCommittedFileDoneReceiver      = null;
	private IntentFilter		mCommittedFileDoneFilter        = null;	
	private BroadcastReceiver   mCommittedFileErrorReceiver     = null;
	private IntentFilter		mCommittedFileErrorFilter       = null;
	private BroadcastReceiver   mLoggedEventFailedReceiver     	= null;
	private IntentFilter		mLoggedEventFailedFilter 		= null;
	private BroadcastReceiver   mLoggedEventDoneReceiver 		= null;
	private IntentFilter		mLoggedEventDoneFilter  	    = null;
	private Context 			mContext                    	= null;

	// endregion

	// region Constants.

	private static String LOGGING_IS_ENABLED       = "true";
	private static String WEB_SERVICE_URL          = null;
	private static String LOGGING_SERVICE_URL      = null;
	public  static String KEY_ERROREVENT_API		 = null;
	private static final String logXml             = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Log>%s</Log>";
	private static final String logData             = "<LogData>%s</LogData>";
	private static final String logDataStringKey    = "<Data key=\"%s\"><![CDATA[%s]]></Data>";		
	private static final String logDataIntegerKey   = "<Data key=\"%s\"><![CDATA[%d]]></Data>";
	private static final String logDataParametersKey   = "<Data key=\"%s\">%s</Data>";	
	private static final String OS_NAME             = "Android OS";	
	private static final int 	EVENT_ID_LENGTH = 6;
	private static final String NUMBER_XML_DATA 	= "<Number><![CDATA[";

	private static final String PATH_SEPARATOR		    = File.separator;  
	private static final String MAIN_LOGS_DIR_PATH      = "logs";
	private static final String FATAL_LOGS_DIR_PATH     = MAIN_LOGS_DIR_PATH + PATH_SEPARATOR + "fatal";
	private static final String ERROR_LOGS_DIR_PATH     = MAIN_LOGS_DIR_PATH + PATH_SEPARATOR + "error";
	private static final String WARNING_LOGS_DIR_PATH   = MAIN_LOGS_DIR_PATH + PATH_SEPARATOR + "warning";
	private static final String INFO_LOGS_DIR_PATH      = MAIN_LOGS_DIR_PATH + PATH_SEPARATOR + "info";

	// endregion

	// region Singleton handlers.

	private LogManager()
	{
		mContext = DataUtils.getApplicationContext();
        LOGGING_SERVICE_URL = ConfigurationManager.getInstance().getAppConfigValueForKey("LoggingServiceURL");
		KEY_ERROREVENT_API = ConfigurationManager.getInstance().getWSConfigValueForKey("ErrorEventApiKey");
		WSManagerErrorEventApi.getInstance().setWebServiceCallParameters(KEY_ERROREVENT_API, LOGGING_SERVICE_URL, WEB_SERVICE_URL);
		StartUpManager.getInstance();
		gpsCoordinates = null;
		// The location client starts when the singleton is built. Until the first fix,
		// gpsCoordinates stays null.
		GoogleServicesLocationManager.getInstance().initializeLocationClient(mContext, this, this);
		GoogleServicesLocationManager.getInstance().connectLocationClient();
	} 

	public static LogManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new LogManager();
		}        
		// Each call recomputes logDirsCreated: it is true only when this call found no logs
		// directory and created the whole tree. A later call sees the tree and resets it to false,
		// so commitLogFiles acts on whichever getInstance call ran last.
		File tempFileValidate = FileManager.getInstance().getLogDirectory(MAIN_LOGS_DIR_PATH);
		if(!tempFileValidate.exists()){
			tempFileValidate.mkdir();
			// Fatal logs.
			File tempFile = FileManager.getInstance().getLogDirectory(FATAL_LOGS_DIR_PATH);
			tempFile.mkdir();
			// Error logs.
			tempFile = FileManager.getInstance().getLogDirectory(ERROR_LOGS_DIR_PATH);
			tempFile.mkdir();
			// Warning logs.
			tempFile = FileManager.getInstance().getLogDirectory(WARNING_LOGS_DIR_PATH);
			tempFile.mkdir();        
			// Info logs.
			tempFile = FileManager.getInstance().getLogDirectory(INFO_LOGS_DIR_PATH);
			tempFile.mkdir();
			logDirsCreated = true;
		}else{
			logDirsCreated = false;
		}
		return mInstance;
	}

	// endregion

	// region Public methods.

	/**
	 * Validates which are the pending logs and try to commit <br>
	 * those who corresponds to not sent yet (fatal, info, etc).
	 * Steps: 0 fatal, 1 error, 2 warning, 3 info.
	 */
	public void commitLogFiles(int step){

		// Directories created by the latest getInstance call are empty, so the done broadcast goes
		// out at once and no files are read.
		if(logDirsCreated){
			// There is not pending log files to commit.
			DataUtils.getApplicationContext().sendBroadcast(new Intent(BusinessConstants.NTF_ERROREVENT_COMMITTED_FILES_DONE));
		}else{
			int nextStep = step;
			// The steps form a chain: fatal (0), error (1), warning (2), info (3). Each step hands
			// sendLogs the next step. Info hands on 0, which sendLogs reads as the end of the
			// chain. A step outside 0..3 does nothing and sends no broadcast.
			switch (nextStep) {
			case BusinessConstants.LGM_EVENT_TYPE_FATAL:
				// Retrieve files from fatal logs.
				File tempFile = FileManager.getInstance().getLogDirectory(FATAL_LOGS_DIR_PATH);
				sendLogs(tempFile, BusinessConstants.LGM_EVENT_TYPE_FATAL, BusinessConstants.LGM_EVENT_TYPE_ERROR);	
				break;            

			case BusinessConstants.LGM_EVENT_TYPE_ERROR:
				// Retrieve files from error logs.
				tempFile = FileManager.getInstance().getLogDirectory(ERROR_LOGS_DIR_PATH);
				sendLogs(tempFile, BusinessConstants.LGM_EVENT_TYPE_ERROR, BusinessConstants.LGM_EVENT_TYPE_WARNING);
				break;

			case BusinessConstants.LGM_EVENT_TYPE_WARNING:
				// Retrieve files from warning logs.
				tempFile = FileManager.getInstance().getLogDirectory(WARNING_LOGS_DIR_PATH);
				sendLogs(tempFile, BusinessConstants.LGM_EVENT_TYPE_WARNING, BusinessConstants.LGM_EVENT_TYPE_INFO);
				break;

			case BusinessConstants.LGM_EVENT_TYPE_INFO:
				// Retrieve files from info logs.
				tempFile = FileManager.getInstance().getLogDirectory(INFO_LOGS_DIR_PATH);
				sendLogs(tempFile, BusinessConstants.LGM_EVENT_TYPE_INFO, 0);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @param logsFile directory that contains the logs.
	 * @param logType the current step of the commit files process.
	 * @param nextStep the following step to the current.
	 */
	private void sendLogs(File logsFile, final int logType, final int nextStep){
		
		final File file = logsFile;
		String[] filesNames = file.list();

		if((filesNames == null) || (filesNames.length == 0)){
			// End of process. Changed to the next logs type commit method or send the broadcast in case there are not more files to send.
			if(nextStep == 0){
				DataUtils.getApplicationContext().sendBroadcast(new Intent(BusinessConstants.NTF_ERROREVENT_COMMITTED_FILES_DONE));
			}
			else{
				commitLogFiles(nextStep);
			}
		}else{
			// Only one file is sent per round trip. The success receiver deletes it and calls
			// sendLogs again, so the directory drains one file at a time. The order of listFiles
			// is unspecified.
			currentFile = logsFile.listFiles()[0];
			try {
				// Open the file that is the first
				// File object in the list
				FileInputStream fstreamInfoIn = new FileInputStream(currentFile);
				DataInputStream in = new DataInputStream(fstreamInfoIn);         
				try {		
					// Read current file, whole: a message may hold line breaks.
					byte[] logBytes = new byte[(int) currentFile.length()];
					in.readFully(logBytes);
					String logMessage     = new String(logBytes);
					in.close();
					int    eventId = 0;
					if(logType == BusinessConstants.LGM_EVENT_TYPE_WARNING || logType == BusinessConstants.LGM_EVENT_TYPE_INFO){
						// Is necessary to retrieve the event id to be sent.  
						int eventIdStringStart = logMessage.indexOf(NUMBER_XML_DATA) + NUMBER_XML_DATA.length();				
						int eventIdStringEnd = eventIdStringStart + EVENT_ID_LENGTH;
						try {
							// A slice that is not numeric leaves eventId at 0, and the log is
							// still sent.
							eventId = Integer.parseInt(logMessage.substring(eventIdStringStart, eventIdStringEnd));
						} catch (NumberFormatException e) {
							// Intentionally ignored
						}
					}
					// Create a broadcast receiver for LogEventResult broadcast.
					mCommittedFileDoneReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent)
						{   
							// Another log's reply.
							if (!logMessage.equals(intent.getStringExtra("Log"))) {
								return;
							}
							// Un-register receivers.
							ActivityUtil.unregisterBroadcastReceiver(mContext,  mCommittedFileDoneReceiver);
							// Both receivers are removed before acting, so each reply from the
							// service is handled for exactly one file.
							ActivityUtil.unregisterBroadcastReceiver(mContext,  mCommittedFileErrorReceiver);
							// Delete sent file.
							currentFile.delete();
							// To commit next file.
							sendLogs(file,logType,nextStep);
						}
					};
					// Filter that listens for the success result in the logEvent.
					mCommittedFileDoneFilter = new IntentFilter(WSConstants.NTF_ERROREVENT_API_SUCCESS);
					// Register receiver of the log event.
					mContext.registerReceiver(mCommittedFileDoneReceiver, mCommittedFileDoneFilter);
					// Create a broadcast receiver for LogEventFailed broadcast.
					mCommittedFileErrorReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context context, Intent intent)
						{
							if (!logMessage.equals(intent.getStringExtra("Log"))) {
								return;
							}
							// Un-register receivers.
							ActivityUtil.unregisterBroadcastReceiver(mContext,  mCommittedFileErrorReceiver);
							ActivityUtil.unregisterBroadcastReceiver(mContext,  mCommittedFileDoneReceiver);
							// On failure the chain stops but still reports done. The failed file
							// and any files after it stay on disk for the next commit run.
							// Listeners cannot tell success from failure by this broadcast.
							DataUtils.getApplicationContext().sendBroadcast(new Intent(BusinessConstants.NTF_ERROREVENT_COMMITTED_FILES_DONE));
							// To avoid infinite loop, it logs an error log (instead of send the error log to the data base).
							LogData logData = (LogData)intent.getSerializableExtra("Error event handler");
							// logError only writes a file under logs/error and sends nothing, so a
							// failing service cannot set off another network call here.
							if(logData!=null)
								LogManager.getInstance().logError(logData.getMessage(), logData.getLine(), logData.getMethod());
						}
					};
					// Filter that listens for the fail result in the logEvent.
					mCommittedFileErrorFilter = new IntentFilter(WSConstants.NTF_ERROREVENT_API_ERROR);

					// Register receiver of log event.
					mContext.registerReceiver(mCommittedFileErrorReceiver, mCommittedFileErrorFilter);
					// Choose what log event to call given the log type.
					switch (logType) {
					case BusinessConstants.LGM_EVENT_TYPE_FATAL:
						WSManagerErrorEventApi.getInstance().sendFatalLog(logMessage);
						break;

					case BusinessConstants.LGM_EVENT_TYPE_ERROR:
						WSManagerErrorEventApi.getInstance().sendErrorLog(logMessage);
						break;

					case BusinessConstants.LGM_EVENT_TYPE_WARNING:
						WSManagerErrorEventApi.getInstance().sendWarningLog(logMessage, eventId);
						break;

					case BusinessConstants.LGM_EVENT_TYPE_INFO:
						WSManagerErrorEventApi.getInstance().sendInfoLog(logMessage, eventId);
						break;

					default:
						break;
					}									
				} catch (IOException e) {
					e.printStackTrace();
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 *	Used for fatal errors. Stores the log in a file to be sent later.
	 *
	 * @param message is the message log.
	 * @param line is the line where the log is being called.
	 * @param method is the method where the log is being called.
	 */
	public void logFatal(String message, int line, StringBuffer method)
	{
		// Fatal and error logs carry no event id or parameters. method must not be null, because
		// toString is called on it.
		logMessage(message, line, method.toString(), 0, new StringBuffer(""), BusinessConstants.LGM_EVENT_TYPE_FATAL); 
	}

	/**
	 *	Used for errors. Stores the log in a file to be sent later.
	 *
	 * @param message is the message log.
	 * @param line is the line where the log is being called.
	 * @param method is the method where the log is being called.
	 */
	public void logError(String message, int line, StringBuffer method)
	{
		logMessage(message, line, method.toString(), 0, new StringBuffer(""), BusinessConstants.LGM_EVENT_TYPE_ERROR); 
	}

	/**
	 * Used for warnings. Sends the log to the error event service. <br>
	 *  If sending fails, it logs a file (to send it later)
	 *
	 * @param message is the message log.
	 * @param line is the line where the log is being called.
	 * @param method is the method where the log is being called.
	 */	
	public void logWarning(String message, int eventId, StringBuffer methodParameters, int line, StringBuffer method)
	{
		logMessage(message, line, method.toString(), eventId, methodParameters, BusinessConstants.LGM_EVENT_TYPE_WARNING); 
	}

	/**
	 * Used for information. Sends the log to the error event service.<br>
	 *  If sending fails, it logs a file (to send it later)
	 *
	 * @param message is the message log.
	 * @param line is the line where the log is being called.
	 * @param method is the method where the log is being called.
	 * @param isLoggingEnabled indicates whether or not the loggings must be generated.
	 */
	public void logInfo(String message, int eventId, StringBuffer methodParameters, int line, StringBuffer method, String isLoggingEnabled)
	{
		// logFinished is set to false even when logging turns out to be disabled. Only the
		// warning/info result receivers set it back to true.
		setLogFinished(false);
		// Enables or disables the logging of information.
		if(isLoggingEnabled == null){
			// A null flag counts as disabled. Only "true" in any letter case enables info logging.
			isLoggingEnabled = "false";
		}
		if(isLoggingEnabled.equalsIgnoreCase(LOGGING_IS_ENABLED))
		{		
			logMessage(message, line, method.toString(), eventId, methodParameters, BusinessConstants.LGM_EVENT_TYPE_INFO);
		}
	}
	
	// endregion

	// region Private methods.

	/**
	 * Logs the message received given the severity.
	 *
	 * @param message is the message to be logged.<br>
	 * @param messageSeverity is the severity of the error.<br>
	 */
	private void logMessage(String message, int line, String method, int eventId, StringBuffer methodParameters, int messageSeverity)
	{		
		// The timestamp is in GMT with millisecond precision.
		String time = DataUtils.getDateStringInGMTFromDate(new Date(), "yyyy-MM-dd HH:mm:ss.SSS");
		// Build the XML body of the log.
		String logDataXML = buildRequestBody(message, line, method, eventId, time, methodParameters);
		sendMessage(logDataXML, eventId, messageSeverity);
	} 

	/**
	 * Builds the body of the log request.
	 *
	 * @param message is the information that is being logged.
	 * @param line is the line number in which the the call to the LogManager occurs.
	 * @param method is name of the method that contains the line whose information is being logged.
	 * @param eventId is the identifier of the event that caused the log.
	 * @param time is the parameter that has the date and time when the user is logged.
	 * @param methodParameters holds any parameter of the method associated to the log.
	 * @return the string that represents the log request body. 
	 */
	private String buildRequestBody(String message, int line, String method, int eventId, String time, StringBuffer methodParameters)
	{
		StringBuilder body = new StringBuilder();

		//Set OS name.
		body.append("<OS><![CDATA[").append(OS_NAME).append("]]></OS>");

		//Set OS version.
		body.append("<Version><![CDATA[").append(Build.VERSION.RELEASE).append("]]></Version>");

		//Set message of the log.
		body.append("<Message><![CDATA[").append(message).append("]]></Message>");

		//Set AppId/AppGuid.
		body.append("<AppId><![CDATA[").append(ConfigurationManager.getInstance().getRetailerConfigValueForKey("AppGuid")).append("]]></AppId>");

		// Set AppName.
		body.append("<AppName><![CDATA[").append(ConfigurationManager.getInstance().getRetailerConfigValueForKey("AppName")).append("]]></AppName>");

		// Set AppVersion.
		body.append("<AppVersion><![CDATA[").append(ConfigurationManager.getInstance().getRetailerConfigValueForKey("VersionNumber")).append("]]></AppVersion>");

		//Set date and time.
		body.append("<DateTime><![CDATA[").append(time).append("]]></DateTime>");

		//Set the event id if there is one.
		if (eventId != 0)
		{
			// An eventId or line of 0 is treated as absent and its element is left out.
			body.append("<Number><![CDATA[").append(eventId).append("]]></Number>");
		}

		//Set the line of the log.
		if (line != 0)
		{
			body.append("<Line><![CDATA[").append(line).append("]]></Line>");
		}

		//Set the method of the log.
		if (method != null)
		{
			body.append("<Method><![CDATA[").append(method).append("]]></Method>");
		}

		//Set method parameters.
		StringBuffer logParameters = new StringBuffer();

		// Insuring variable is not null and adding all the retrieved parameters for this specific log event.
		if (methodParameters != null)
		{
			// The caller's parameters are inserted as raw XML, not inside CDATA, so they must
			// already be well-formed element markup.
			logParameters.append(methodParameters);
		}
		String obj = ConfigurationManager.getInstance().getStateConfigValueForKey("UserGuid");
		// Adding user id.
		logParameters.append("<UserGuid>").append(obj).append("</UserGuid>");

		// Adding device model.         
		logParameters.append("<DeviceModel>").append(DataUtils.getDeviceName()).append("</DeviceModel>");

		// Add the screen size.
		Point screenSize = DataUtils.getScreenSize();
		// For example, a 1080 by 1920 screen gives 1080x1920.
		logParameters.append("<ScreenSize>").append(screenSize.x).append("x").append(screenSize.y).append("</ScreenSize>");

		// Adding chainID.
		logParameters.append("<ChainID>").append(ConfigurationManager.getInstance().getRetailerConfigValueForKey("ChainID")).append("</ChainID>");

		// Adding device guid.         
		logParameters.append("<DeviceGuid>").append(ConfigurationManager.getInstance().getStateConfigValueForKey("DeviceGuid")).append("</DeviceGuid>");

		// Update the network information.
		NetworkManager.getInstance().updateNetworkInfo();

		// Adding network status and IP.
		String networkStatus = NetworkManager.getInstance().getStatus();
		// Null network values become empty strings, so every network element is always present.
		networkStatus = networkStatus == null ? "": networkStatus;
		logParameters.append("<NetworkStatus>").append(networkStatus).append("</NetworkStatus>");

		String ipAddress = NetworkManager.getInstance().getIpAddress();
		ipAddress = ipAddress == null ? "": ipAddress;
		logParameters.append("<NetworkIP>").append(ipAddress).append("</NetworkIP>");

		// Adding network SSID.
		String ssid = NetworkManager.getInstance().getSsid();
		ssid = ssid == null ? "": ssid;
		logParameters.append("<NetworkSSID>").append(ssid).append("</NetworkSSID>");

		// The GPS element is always written. It is empty until a fix arrives or after a location
		// error.
		if(gpsCoordinates != null){
			logParameters.append("<GPS>").append(gpsCoordinates).append("</GPS>");
		}else{
			logParameters.append("<GPS>").append("").append("</GPS>");
		}

		// Adding the body of the log parameters section.
		body.append("<MethodParameters>").append(logParameters).append("</MethodParameters>");

		return body.toString();
	}

	/**
	 * Send the message to the logging service.
	 *
	 * @param message is information that is being logged.
	 * @param eventId is the identifier of the event that caused the log.
	 * @param messageSeverity is the type of log, fatal, error, warning or information.
	 */
	private void sendMessage(String message, int eventId, int messageSeverity)
	{
		// The final document is <?xml ...?><Log><LogData>body</LogData></Log>. The body is passed
		// as a format argument, so a % in a message is not read as a format code.
		final String LOG_XML            = String.format(logXml, String.format(logData, message));

		// Setting parameters of Error Handling API.
		LOGGING_SERVICE_URL = ConfigurationManager.getInstance().getAppConfigValueForKey("LoggingServiceURL");
		WSManagerErrorEventApi.getInstance().setWebServiceCallParameters(KEY_ERROREVENT_API, LOGGING_SERVICE_URL, WEB_SERVICE_URL);
		// Fatal and error logs are only stored in files, to be sent later.
		if(messageSeverity == BusinessConstants.LGM_EVENT_TYPE_ERROR || messageSeverity == BusinessConstants.LGM_EVENT_TYPE_FATAL){
			addLogFile(LOG_XML, messageSeverity);
		}else{
			// This log's own pair: the fields are replaced when another log goes out before this
			// one's reply.
			final BroadcastReceiver[] ownReceivers = new BroadcastReceiver[2];
			// Broadcast receiver for log event fail.
			mLoggedEventFailedReceiver = new BroadcastReceiver() {				
				@Override
				public void onReceive(Context context, Intent intent)
				{
					// Another log's reply.
					if (!LOG_XML.equals(intent.getStringExtra("Log"))) {
						return;
					}
					// Un-register receivers.
					ActivityUtil.unregisterBroadcastReceiver(mContext, ownReceivers[0]);
					ActivityUtil.unregisterBroadcastReceiver(mContext, ownReceivers[1]);
					// Add log files.
					addLogFile(LOG_XML, messageSeverity);
					// To avoid infinite loop, it logs an error log (instead of send the error log to the data base).
					LogData logData = (LogData)intent.getSerializableExtra("Error event handler");
					if(logData!=null)
						LogManager.getInstance().logError(logData.getMessage(), logData.getLine(), logData.getMethod());
					setLogFinished(true);
				}
			};
			// Filter that listens for the fail result in the logEvent.
			mLoggedEventFailedFilter    = new IntentFilter(WSConstants.NTF_ERROREVENT_API_ERROR);

			// Broadcast receiver for log event done. 
			mLoggedEventDoneReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent)
				{
					if (!LOG_XML.equals(intent.getStringExtra("Log"))) {
						return;
					}
					// Unregister receivers.   
					ActivityUtil.unregisterBroadcastReceiver(mContext, ownReceivers[1]);
					ActivityUtil.unregisterBroadcastReceiver(mContext, ownReceivers[0]);
					setLogFinished(true);
				}
			};
			// Filter that listens for the success result in the logEvent.
			mLoggedEventDoneFilter  = new IntentFilter(WSConstants.NTF_ERROREVENT_API_SUCCESS);		

			ownReceivers[0] = mLoggedEventFailedReceiver;
			ownReceivers[1] = mLoggedEventDoneReceiver;
			// Register broadcast receivers.
			mContext.registerReceiver(mLoggedEventFailedReceiver, mLoggedEventFailedFilter);
			mContext.registerReceiver(mLoggedEventDoneReceiver, mLoggedEventDoneFilter);
			if(messageSeverity == BusinessConstants.LGM_EVENT_TYPE_WARNING){
				// Log warning message.
				WSManagerErrorEventApi.getInstance().sendWarningLog(LOG_XML, eventId);
			}else{
				// Log info message.
				WSManagerErrorEventApi.getInstance().sendInfoLog(LOG_XML, eventId);
			}
		}		 
	}

	/*
	 * Add a log file.
	 */
	private void addLogFile(String data, int messageSeverity){
		// Choose the path to store the log file.
		String logPath = null;
		// An unknown severity leaves logPath null. Building the name then throws, and the catch
		// below absorbs it, so no file is written.
		switch (messageSeverity) {
		case BusinessConstants.LGM_EVENT_TYPE_FATAL:
			logPath = FATAL_LOGS_DIR_PATH;
			break;

		case BusinessConstants.LGM_EVENT_TYPE_ERROR:
			logPath = ERROR_LOGS_DIR_PATH;
			break;

		case BusinessConstants.LGM_EVENT_TYPE_WARNING:
			logPath = WARNING_LOGS_DIR_PATH;
			break;

		case BusinessConstants.LGM_EVENT_TYPE_INFO:
			logPath = INFO_LOGS_DIR_PATH;
			break;

		default:
			break;
		}
		try{
			// Create log file.
			StringBuffer fileName = new StringBuffer(logPath).append(PATH_SEPARATOR).append(Calendar.getInstance().getTimeInMillis());
			File  f = new File(DataUtils.getApplicationContext().getFilesDir(), fileName.toString());
			FileWriter fw = new FileWriter(f, true);
			fw.write(data);
			fw.close();

		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Getter and setter for LogFinished. It tells whether the last warning or info log call has finished.
	 */
	public Boolean getLogFinished() {
		// This stays null until the first logInfo call.
		return logFinished;
	}

	public void setLogFinished(Boolean logFinished) {
		this.logFinished = logFinished;
	}

	// endregion	

	// region ~ Google Play Location implementation.

	// Holds data about the location on where the event was made.
	private String gpsCoordinates;	

	/**
	 * Handles a success case for the Android Location Services.
	 */
	private void handleLocationSuccess(Location location)
	{
		// Adding GPS coordinates.
		if (location!=null)
		{
			// The text is "latitude, longitude" with six decimals, e.g. 12.345678, -98.765432. It
			// is formatted with the default locale.
			gpsCoordinates = String.format("%.6f, %.6f", location.getLatitude(), location.getLongitude()); 
		}
	}

	/**
	 * Handles an error case for the Android Location Services.
	 */
	private void handleLocationError()
	{
		// In the case of error, gpsCoordinates is cleared.
		gpsCoordinates = null;
	}

	// endregion ~ Google Play Location implementation.

	// ~ Google Play Location Callbacks implementation.
	@Override
	public void onConnected(Bundle bundle) 
	{
		// Display the connection status.
		Log.d("Location Updates", mContext.getString(R.string.locationClient_connected));

		// Try to get the last know location.
		Location location = GoogleServicesLocationManager.getInstance().getLastKnownLocation();

		// If location is not null return it, otherwise request it.
		if (location != null)
		{
			// Just return the location.
			handleLocationSuccess(location);
		}
		else
		{
			// Request the current location.
			GoogleServicesLocationManager.getInstance().requestLocationUpdate(this);
		}
	}

	@Override
	public void onDisconnected() 
	{
		// Display the connection status.
		Log.d("Location Updates", mContext.getString(R.string.locationClient_disconnected));
	}

	@Override
	public void onLocationChanged(Location location) 
	{
		Log.d("Location Updates", mContext.getString(R.string.locationClient_locationChanged));
		if (location!=null) 
		{
			handleLocationSuccess(location);
		}
		else
		{
			// A null location clears the stored coordinates, so later logs carry an empty GPS
			// value instead of an older fix.
			handleLocationError();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) 
	{
		// A failed location connection also clears the coordinates.
		Log.d("Location Updates", mContext.getString(R.string.locationClient_requestFailed));
		// Handle location failure.
		handleLocationError();
	}

	// endregion    ~ Google Play Location Callbacks implementation.
}
