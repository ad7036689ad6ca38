package com.valrinix.server.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valrinix.util.ApplicationContextProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of what the server answers. A response that carries an error message has an error. Lists
 * of server values are kept on the device's storage as JSON, one file a type.
 */
public class GenericServletDataModel {
	
	private String error;
	
	public String getError() {
		return error;
	}
	
	public boolean hasError() {
		return error != null && !error.isEmpty();
	}
	
	/**
	 * Replaces the file's list with the given one.
	 */
	protected static void writeList(String fileName, List<?> list) throws IOException {
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(
				new File(ApplicationContextProvider.getContext().getFilesDir(), fileName)), "UTF-8")) {
			new Gson().toJson(list, writer);
		}
	}
	
	/**
	 * An unreadable or missing file gives an empty list, as before the first fetch.
	 */
	protected static <T> List<T> readList(String fileName, Class<T> type) {
		File file = new File(ApplicationContextProvider.getContext().getFilesDir(), fileName);
		List<T> list = null;
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
				list = new Gson().fromJson(reader, TypeToken.getParameterized(ArrayList.class, type).getType());
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}
		return list != null ? list : new ArrayList<T>();
	}
}
