/*
 * Turns a completed response that arrives as a ByteArrayOutputStream into a UTF-8 String and
 * closes the stream before handing the result to the base class; any other response object passes
 * through unchanged.
 */
package com.braredex.chat.socket.Net.Async;

import com.braredex.chat.socket.Net.NetParamsReg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class AsyncStringProcessEventListener<T> extends
		AsyncProcessEventListener<T>
{

	@Override
	public T onComplishBefore(NetParamsReg parmas, Object object)
    {
		if (object instanceof ByteArrayOutputStream)
        {
			ByteArrayOutputStream temp = (ByteArrayOutputStream) object;
			String tempstr = null;
			try
            {
				tempstr = new String(temp.toByteArray(), "UTF-8");
				// The finally block still closes the stream after this return.
				return super.onComplishBefore(parmas, tempstr);
			}
			catch (UnsupportedEncodingException e)
            {
				e.printStackTrace();
				// After an encoding failure, the result becomes null and reaches onAsyncComplished
				// as null.
				object = null;
			}
			finally
            {
				if (temp != null)
                {
					try
                    {
						temp.close();
					} catch (IOException e)
                    {
						e.printStackTrace();
					}
				}
			}
		}
		return super.onComplishBefore(parmas, object);
	}

}
