/*
 * Writes a byte array to a file path and reads a whole file back into a byte array, as static
 * helpers with no shared state. Saving replaces any existing file and creates missing parent
 * directories. Loading throws when the file is absent, but returns null instead of throwing when
 * reading fails after that check.
 */
package com.obsavel.videoeditor.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 资源文件的本地保存与读取
 * 
 */
public class ResourceStorage {

	/**
	 * 保存一份资源
	 * 
	 * @param filePath
	 *            文件名
	 * @param bytes
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static void saveResource(String filePath, byte[] bytes) throws FileNotFoundException, IOException {
		File file = new File(filePath);
		// An existing file is deleted first, so the write starts from a new, empty file.
		if (file.exists()) {
			file.delete();
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();

		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(bytes);
		} catch (Exception e) {
			// On a write failure the partial file is removed before the exception is rethrown, so
			// a half-written resource is not left at the path.
			file.delete();
			throw e;
		} finally {
			if (fos != null) {
				try {
					fos.flush();
				} finally {
					fos.close();
				}
			}
		}
	}

	/**
	 * 读取资源
	 * @param filePath      文件名
	 * @return byte[] 如果读取失败，则返回null
	 * @throws FileNotFoundException 文件不存在
	 * @throws IOException
	 */
	public static byte[] loadStorage(String filePath) throws FileNotFoundException, IOException {
		File file = new File(filePath);
		if (!file.exists()) {
			throw new FileNotFoundException("文件不存在！filePath: "+filePath);
		}
		byte temp[] = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The result array is sized from the file length up front, and 64 KB chunks are copied
			// into it at readIndex. For example, if each read fills the buffer, a 100000-byte file
			// takes one 65536-byte read and then one 34464-byte read.
			byte[] data = new byte[(int) file.length()];
			temp = new byte[65536];
			int readIndex = 0;
			int readLen;
			while ((readLen = fis.read(temp)) != -1) {
				System.arraycopy(temp, 0, data, readIndex, readLen);
				readIndex += readLen;
			}
			// temp held the scratch buffer until now; from here it points at the filled result
			// that is returned.
			temp = data;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return temp;
	}

}
