package com.fendevo.android.core.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.welvodex.android.cdac.managedobjectstorage.EntityDescription;
import com.welvodex.android.cdac.managedobjectstorage.EntityProperty;
import com.welvodex.android.cdac.managedobjectstorage.ManagedObject;

import java.io.Serializable;
import java.util.List;

/**
 * Represents basic information necessary for binary files
 */
public class BinaryFile extends ManagedObject implements Serializable {
	private static final long serialVersionUID = 1264205689168928673L;

	/** Properties */
	private String uri = null;
	private String hash = null;
	private String mimeType = null;
	private String filename = null;

	/**
	 * This method is used by the Portability Objects to register the stored properties and their associated
	 * property getters/setters. The getters/setters are not included in proguard because they are found via
	 * reflection lookup
	 * 
	 * @param entDesc Reference to the entity description
	 */
	public static void registerProperties(EntityDescription entDesc) {
		// The uri is registered with the extra 1 argument, unlike the other properties.
		entDesc.registerProperty(EntityProperty.buildProperty("uri", String.class, 1));
		entDesc.registerProperty(EntityProperty.buildProperty("hash", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("mimeType", String.class));
		entDesc.registerProperty(EntityProperty.buildProperty("filename", String.class));
	}
	
	/** 
	 * Updates the properties of a binary file object
	 * 
	 * @param uri The location of the file
	 * @param hash The hash of the file
	 * @param mimeType The mime type of the file
	 * @param filename The filename of the file
	 */
	protected void update(String uri, String hash, String mimeType, String filename) {
		this.hash = hash;
		this.uri = uri;
		this.mimeType = mimeType;
		this.filename = filename;
	}

	/**
	 * Equality rests only on the uri and the exact class; two files with the same uri but
	 * different hashes are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		return TextUtils.equals(uri, ((BinaryFile) o).uri);
	}

	/**
	 * @return The hash of the file
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @return The location of the file on the backend
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * @return The mime type of the file
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * @return The filename without path information `foo.png` or `foo.jpg` etc
	 */
	public String getFilename() {
		return filename;
	}

	@Override
	public String toString() {
		return String.format("%s(%s, %s, %s, %s)", this.getClass().getSimpleName(), uri, hash, mimeType, filename);
	}

	/**
	 * Linear scan returning the first file whose hash matches, or null; a null hash matches a file
	 * with a null hash.
	 */
	public static <T extends BinaryFile> T findWithHash(@NonNull final List<T> files, @NonNull String hash) {
		for (T file : files) {
			if (TextUtils.equals(hash, file.getHash())) {
				return file;
			}
		}
		return null;
	}
}
