package com.valrinix.server.model;

import java.io.IOException;
import java.util.List;

/**
 * A kind of field activity, such as planting or spraying.
 */
public class ActivityType extends NamedServletDataModel {
	
	private static final String FILE_NAME = "activity_types.json";
	
	public void toDisk(List<ActivityType> activityTypes) throws IOException {
		writeList(FILE_NAME, activityTypes);
	}
	
	public static List<ActivityType> fromDisk() {
		return readList(FILE_NAME, ActivityType.class);
	}
}
