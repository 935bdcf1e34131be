/*
 * Decrypts AES/CBC input whose plaintext is hexadecimal text, then turns that text back into raw
 * bytes. The constructor and DecryptionProcessEpub build the same cipher: the caller's EFKK string
 * supplies the key bytes, and HoldBook.PA applied to the static EFK table supplies the IV. Both
 * read the whole input into memory before converting it. The constructor writes the bytes to a
 * stream, while the epub method returns them as a String. Errors are printed and swallowed, so
 * callers never see an exception.
 */
package com.security;

import android.content.Context;

import com.model.HoldBook;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DecryptionProcess
{

	String key = "";
	static int[] EFK = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	Context ctx;

	public DecryptionProcess()
	{

	}

	public DecryptionProcess(Context ctx, InputStream mInputStream, OutputStream mOutputStream, String EFKK)
	{
		key = HoldBook.PA(EFK);
		this.ctx = ctx;
		try
		{
			IvParameterSpec iv_str = new IvParameterSpec(key.getBytes());
			SecretKeySpec skeySpec = new SecretKeySpec(EFKK.getBytes(), "AES");
			// With NoPadding the total input must be a multiple of 16 bytes; otherwise doFinal
			// throws, the catch handles it, and nothing is written.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv_str);
			int nRead;
			byte[] data = new byte[2048];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			while ((nRead = mInputStream.read(data)) != -1)
			{
				buffer.write(cipher.update(data, 0, nRead));
			}
			buffer.write(cipher.doFinal());
			buffer.flush();
			System.gc();

			String s = buffer.toString();
			// Trimming removes whitespace around the hex text so that it does not shift the
			// character pairs read below.
			s = s.trim();

			// the decrypted content is hex text; write out the raw bytes
			mOutputStream.write(changeHexDecimal(s));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private static byte[] changeHexDecimal(String s)
	{
		// Each pair of characters is one byte: "0aff" gives 0x0a and 0xff, which is stored as -1.
		// A trailing odd character is ignored, and a non-hex pair throws NumberFormatException.
		int byteCount = s.length() / 2;
		byte[] data = new byte[byteCount];
		for (int i = 0; i < byteCount; i++)
		{
			data[i] = (byte) Integer.parseInt(s.substring(i * 2, (i * 2) + 2), 16);
		}
		return data;
	}

	String replace_temp;

	// Decrypts an epub stream and returns its content as text
	public String DecryptionProcessEpub(final Context ctx, InputStream mInputStream, String EFKK)
	{
		key = HoldBook.PA(EFK);
		this.ctx = ctx;
		try
		{
			IvParameterSpec iv_str = new IvParameterSpec(key.getBytes());
			SecretKeySpec skeySpec = new SecretKeySpec(EFKK.getBytes(), "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv_str);

			int nRead;
			byte[] data = new byte[2048];
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();

			while ((nRead = mInputStream.read(data)) != -1)
			{
				buffer.write(cipher.update(data, 0, nRead));
			}
			buffer.write(cipher.doFinal());
			buffer.flush();
			System.gc();

			String s = buffer.toString();
			s = s.trim();

			replace_temp =new String( changeHexDecimal(s));
			
			replace_temp= replace_temp.replaceAll("\u06cc", "\u06cc");

			return replace_temp;
		}
		catch (Exception e)
		{
			// Any failure, including a bad key or a bad input length, ends in an empty string
			// instead of an exception.
			e.printStackTrace();
			try
			{
				return "";
			}
			catch (Exception ee)
			{
				e.printStackTrace();
				return "";
			}
		}
	}
}
