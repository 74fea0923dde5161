/*
 * Internal paths go to the AssetManager with backslashes turned into slashes, while Classpath,
 * External and Absolute handles keep libGDX's FileHandle behavior.
 */
package com.badlogic.gdx.backends.android;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Part of the Android backend stand-in: a file handle whose internal files are the app's assets,
 * read through the Activity's AssetManager, and whose local files live in the app's files dir.
 * Other types behave as libGDX's FileHandle.
 */
public class AndroidFileHandle extends FileHandle {
	private final AssetManager assets;

	AndroidFileHandle(AssetManager assets, File file, FileType type) {
		super(file, type);
		this.assets = assets;
	}

	private String assetPath() {
		return file.getPath().replace('\\', '/');
	}

	@Override
	public File file() {
		if (type == FileType.Local) return new File(Gdx.files.getLocalStoragePath(), file.getPath());
		return super.file();
	}

	@Override
	public InputStream read() {
		if (type != FileType.Internal) return super.read();
		try {
			return assets.open(assetPath());
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", ex);
		}
	}

	@Override
	public FileHandle child(String name) {
		name = name.replace('\\', '/');
		if (file.getPath().length() == 0) return new AndroidFileHandle(assets, new File(name), type);
		return new AndroidFileHandle(assets, new File(file, name), type);
	}

	@Override
	public FileHandle sibling(String name) {
		name = name.replace('\\', '/');
		if (file.getPath().length() == 0) throw new GdxRuntimeException("Cannot get the sibling of the root.");
		return Gdx.files.getFileHandle(new File(file.getParent(), name).getPath(), type);
	}

	@Override
	public FileHandle parent() {
		File parent = file.getParentFile();
		if (parent == null) parent = type == FileType.Absolute ? new File("/") : new File("");
		return new AndroidFileHandle(assets, parent, type);
	}

	@Override
	public FileHandle[] list() {
		if (type != FileType.Internal) return super.list();
		try {
			String[] names = assets.list(assetPath());
			FileHandle[] handles = new FileHandle[names.length];
			for (int i = 0; i < names.length; i++) handles[i] = child(names[i]);
			return handles;
		} catch (IOException ex) {
			throw new GdxRuntimeException("Error listing children: " + file + " (" + type + ")", ex);
		}
	}

	@Override
	public boolean isDirectory() {
		if (type != FileType.Internal) return super.isDirectory();
		try {
			return assets.list(assetPath()).length > 0;
		} catch (IOException ex) {
			return false;
		}
	}

	@Override
	public boolean exists() {
		if (type != FileType.Internal) return super.exists();
		try {
			assets.open(assetPath()).close();
			return true;
		} catch (Exception ex) {
			return isDirectory();
		}
	}

	@Override
	public long length() {
		// A failure to open the asset's descriptor gives 0 here, where libGDX's Android handle
		// falls back to FileHandle.length.
		if (type != FileType.Internal) return super.length();
		try (AssetFileDescriptor fd = assets.openFd(assetPath())) {
			return fd.getLength();
		} catch (Exception ex) {
			return 0;
		}
	}

	@Override
	public long lastModified() {
		return type == FileType.Internal ? 0 : super.lastModified();
	}
}
