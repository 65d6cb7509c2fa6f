/*
 * Loads a fixed table from driving-event names to integer codes when the class is first used, and
 * getEventCode answers lookups from it. The same static block also builds a list of request types
 * that pair codes with request names. Every event code in the map also appears among those request
 * codes, mostly as the matching media-upload type. The codes fall into bands: 10001 to 10010 for
 * plain calls, and 10050 upward for uploads.
 */
package dalladex.lib;

import java.util.ArrayList;
import java.util.HashMap;

public class EventCodeRegistry {

	/**
	 * Filled once in the static block, before any caller can read it. Keys are exact,
	 * case-sensitive names, so "Harsh-Braking" finds 10058 but "harsh-braking" finds nothing.
	 */
	public static final HashMap<String, Integer> eventCodes;

	static {
		ArrayList<RequestTypeEntry> requestTypes = new ArrayList<>();
		eventCodes = new HashMap<>();

		eventCodes.put("Traffic-STOP-Sign-Violated", 10051);
		eventCodes.put("Traffic-Speed-Violated", 10052);
		eventCodes.put("MaxSpeedExceeded", 10053);
		eventCodes.put("Lane-Drift-Found", 10054);
		eventCodes.put("Lane-Departure-Found", 10055);
		eventCodes.put("Tail-Gating-Detected", 10056);
		eventCodes.put("Cornering", 10057);
		eventCodes.put("Harsh-Braking", 10058);
		eventCodes.put("Harsh-Acceleration", 10059);
		// Insertion order does not matter for a HashMap. The drowsy subtype and the three
		// distraction subtypes take 10080 to 10083, while general distracted driving keeps 10060.
		eventCodes.put("Drowsy-Driving-Detected", 10080);
		eventCodes.put("Cellphone-Distracted-Driving", 10081);
		eventCodes.put("Smoking-Distracted-Driving", 10082);
		eventCodes.put("Drinking-Distracted-Driving", 10083);
		eventCodes.put("Distracted-Driving", 10060);
		eventCodes.put("Forward-Collision-Warning", 10084);
		eventCodes.put("Anomaly", 10061);
		eventCodes.put("Custom-Triggered", 10062);
		eventCodes.put("Calibration", 10063);
		eventCodes.put("Traffic-Speed-Sign", 10064);
		eventCodes.put("LOCEE-Traffic-Speed-Sign", 10065);
		eventCodes.put("Traffic-STOP-Sign", 10066);
		eventCodes.put("TG-Lane-Calib", 10067);
		eventCodes.put("FR-Driver-Image", 10068);
		eventCodes.put("Tail-Gating-Warning", 10069);
		// 10070 to 10077 have no event name, so the map jumps from 10069 to 10078.
		eventCodes.put("PotentialCrash", 10078);
		eventCodes.put("Periodic-Image-Capture", 10079);

		// Generic HTTP or other requests
		requestTypes.add(new RequestTypeEntry(10001, "OtherHTTPJSONCalls"));
		requestTypes.add(new RequestTypeEntry(10002, "EventStreamPutMessage"));
		requestTypes.add(new RequestTypeEntry(10003, "CreateTrip"));
		requestTypes.add(new RequestTypeEntry(10004, "UpdateTrip"));
		requestTypes.add(new RequestTypeEntry(10005, "PatchTrip"));
		requestTypes.add(new RequestTypeEntry(10006, "SaveDeviceTrackingEvents"));
		requestTypes.add(new RequestTypeEntry(10007, "Pushy"));
		requestTypes.add(new RequestTypeEntry(10008, "NotificationReply"));
		requestTypes.add(new RequestTypeEntry(10009, "LoceeTileDownload"));
		requestTypes.add(new RequestTypeEntry(10010, "LoceeTileUpdate"));

		// File upload requests
		requestTypes.add(new RequestTypeEntry(10050, "OtherFileUpload"));
		// Codes 10051 to 10069 here line up one for one with the event names above, e.g.
		// Harsh-Braking at 10058 with HardBrakingViolationMedia.
		requestTypes.add(new RequestTypeEntry(10051,
			"StopSignViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10052,
			"SpeedSignViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10053,
			"UpperSpeedLimitViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10054,
			"LaneDriftViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10055,
			"LaneDepartureViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10056,
			"TailGatingViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10057,
			"CorneringViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10058,
			"HardBrakingViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10059,
			"HarshAccelerationViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10060,
			"DistractedDrivingViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10061,
			"AnomalyViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10062,
			"CustomEventMedia"));
		requestTypes.add(new RequestTypeEntry(10063,
			"CalibrationMedia"));
		requestTypes.add(new RequestTypeEntry(10064,
			"SpeedSignMedia"));
		requestTypes.add(new RequestTypeEntry(10065,
			"LoceeSpeedSignMedia"));
		requestTypes.add(new RequestTypeEntry(10066,
			"StopSignMedia"));
		requestTypes.add(new RequestTypeEntry(10067,
			"LaneCalibrationMedia"));
		requestTypes.add(new RequestTypeEntry(10068,
			"FrDriverImageMedia"));
		requestTypes.add(new RequestTypeEntry(10069,
			"TailGatingWarningMedia"));

		// 10070 to 10077 cover uploads that have no event name, and 10073 is absent.
		requestTypes.add(new RequestTypeEntry(10070, "PathInfo"));

		requestTypes.add(new RequestTypeEntry(10071, "DiagnosticsLogs"));
		requestTypes.add(new RequestTypeEntry(10072, "DVRFile"));
		requestTypes.add(new RequestTypeEntry(10074, "ImageUploadRequest"));

		requestTypes.add(new RequestTypeEntry(10075, "LiveStreaming"));
		requestTypes.add(new RequestTypeEntry(10076, "RecognizeDriver"));
		requestTypes.add(new RequestTypeEntry(10077, "DriverChange"));
		requestTypes.add(new RequestTypeEntry(10078, "PotentialCrash"));
		requestTypes.add(new RequestTypeEntry(10079, "PeriodicImageCapture"));
		requestTypes.add(new RequestTypeEntry(10081,
			"CellphoneDistractionViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10082,
			"SmokingDistractionViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10083,
			"DrinkingDistractionViolationMedia"));
		// The list keeps insertion order, so 10080 sits after 10081 to 10083.
		requestTypes.add(new RequestTypeEntry(10080,
			"DrowsyDrivingViolationMedia"));
		requestTypes.add(new RequestTypeEntry(10084,
			"ForwardCollisionWarningMedia"));
	}

	/**
	 * Returns the mapped code, or 0 when the name is absent, e.g. "Cornering" gives 10057 and
	 * "Unknown" gives 0. A null name also gives 0, because HashMap accepts null keys and none is
	 * stored. No stored code is 0, so 0 always means not found.
	 */
	public static int getEventCode(String eventName) {
		Integer value = eventCodes.get(eventName);
		if (value == null) {
			return 0;
		} else {
			return value;
		}
	}

	public static class RequestTypeEntry {
		public RequestTypeEntry(int eventCode, String requestName) {

		}
	}
}
