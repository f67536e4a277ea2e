/*
 * Wraps a multipart HTTP entity so the bytes it writes can be reported while the body is sent.
 * writeTo hands the parent's output a CountingOutputStream, which forwards every write and reports
 * the length of each bulk write to the listener.
 */
package cn.pelvitec.joke.upload;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class ProgressMultiPartEntity extends MultipartEntity {
	
	private ProgressListener mListener;
	
	public ProgressMultiPartEntity(HttpMultipartMode mode, ProgressListener listener){
		super(mode);
		mListener = listener;
	}
	public ProgressMultiPartEntity(ProgressListener listener){
		super();
		mListener = listener;
	}
	
	@Override
	public void writeTo(OutputStream os) throws IOException {
		super.writeTo(new CountingOutputStream(os,mListener));
	}
	
	/**
	 * 监听输出流
	 */
	public interface ProgressListener{
		/**
		 * Receives the size of a single written chunk, not a running total.
		 */
		void transeferred(long num);
	}
	
	public static class CountingOutputStream extends FilterOutputStream{
		ProgressListener listener;
		public CountingOutputStream(OutputStream out,ProgressListener listener) {
			super(out);
			this.listener = listener;
		}
		
		@Override
		public void write(byte[] buffer, int offset, int length)
				throws IOException {
			super.write(buffer, offset, length);
			// A null listener is allowed; the bytes are still written.
			if(listener != null)
				listener.transeferred(length);
		}
		
		@Override
		public void write(int i) throws IOException {
			// FilterOutputStream's bulk write calls this method byte by byte, so reporting here as
			// well would count each chunk twice.
			super.write(i);
		}
		
	}

}
