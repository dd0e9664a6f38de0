package com.tellalio.android.argus.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Static helpers around Java object serialization that turn checked IOException and
 * ClassNotFoundException into the unchecked SerializationException.
 */
public class SerializationUtils {

    private static final String LOG_TAG = SerializationUtils.class.getName();

    /**
     * <p>Writes the supplied <code>obj</code> to the stream as a <i>Serialized Object</i>.
     * The data should only include <code>obj</code> and its object graph.</p>
     * <p>The object stream wrapping <code>out</code> is closed when this method returns, which also closes <code>out</code>.</p>
     *
     * @throws SerializationException thrown if an <code>IOException</code> is raised during the serialization process.
     */
    public static void serialize(Serializable obj, OutputStream out) {
        ObjectOutputStream objout = null;
        try {
            // Creating the ObjectOutputStream already writes the stream header to out, so a
            // failure here is wrapped in SerializationException too.
            objout = new ObjectOutputStream(out);
            objout.writeObject(obj);
        } catch (IOException e) {
            throw new SerializationException(e);
        } finally {
            // objout stays null if the constructor threw, and then out is not closed here.
            if (objout != null) {
                try {
                    // A close failure is only logged, so it never replaces an exception thrown
                    // from the try block and never fails an otherwise successful write.
                    objout.close();
                } catch (IOException ex) {
                    Log.e(LOG_TAG, ex);
                }
            }
        }
    }

    /**
     * <p>Returns a byte array holding the serialized form of obj. The data should only
     * include <code>obj</code> and its object graph.</p>
     * <p><code>obj</code> must implement the <i>java.io.Serializable</i> interface. In order to properly use this method, <i>all</i> classes in
     * <code>obj</code>'s object graph must also implement <i>java.io.Serializable</i>.</p>
     *
     * @param obj
     *            must implement <i>java.io.Serializable</i>, and the same must apply to the entire object graph.
     * @return a byte array containing the supplied <code>obj</code>'s binary data, or <i>null</i> if <code>obj</code> is <i>null</i>.
     * @throws SerializationException
     *             if an <code>IOException</code> occurs during the serialization process.
     */
    public static byte[] serialize(Serializable obj) {
        // A null object gives null, not the serialized form of null.
        if (obj != null) {
            // 512 is only the starting buffer size; the stream grows as needed.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
            SerializationUtils.serialize(obj, baos);
            return baos.toByteArray();
        }

        return null;
    }

    /**
     * <p>Deserializes a <i>Serialized Object</i> from <code>in</code>. The stream is closed afterwards.</p>
     * <p>In order to properly use this method, <i>all</i> classes in the object graph must also implement <i>java.io.Serializable</i>.</p>
     *
     * @param in
     *            Expected to contain the exact contents needed to reconstruct a <i>Serializable</i> object.
     * @return the object read from <code>in</code>.
     * @throws SerializationException
     *             if any of the following occurs:
     *             <ul>
     *             <li>The supplied stream is not a <i>Serialized Object</i>.</li>
     *             <li>An <code>IOException</code> occurs.</li>
     *             <li>A <code>ClassNotFoundException</code> occurs.</li>
     *             </ul>
     */
    public static Serializable deserialize(InputStream in) {
        ObjectInputStream in_stream = null;
        Serializable ret_obj = null;
        try {
            // The ObjectInputStream constructor reads and checks the stream header, so input that
            // is not a serialized object fails here as an IOException.
            in_stream = new ObjectInputStream(in);
            // A serialized null comes back as null.
            final Serializable obj = (Serializable) in_stream.readObject();
            ret_obj = obj;
        } catch (ClassNotFoundException ex) {
            throw new SerializationException(ex);
        } catch (IOException ex) {
            throw new SerializationException(ex);
        } finally {
            // If the header could not be read, in_stream is null and the given stream is closed directly.
            if (in_stream != null || in != null) {
                try {
                    (in_stream != null ? in_stream : in).close();
                } catch (IOException ex) {
                    Log.e(LOG_TAG, ex);
                }
            }
        }
        return ret_obj;
    }

    /**
     * <p>Deserializes a <i>Serialized Object</i> from <code>b</code>.</p>
     * <p>In order to properly use this method, <i>all</i> classes in the object graph from <code>b</code> must also implement
     * <i>java.io.Serializable</i>.</p>
     *
     * @param b
     *            the data that is expected to contain a correctly-serialized representation of an object.
     * @return the object read from <code>b</code>. Will be <i>null</i> if <code>b</code> is <i>null</i> or if no data is in <code>b</code>.
     * @throws SerializationException
     *             if any of the following occurs:
     *             <ul>
     *             <li>The supplied stream is not a <i>Serialized Object</i>.</li>
     *             <li>An <code>IOException</code> occurs.</li>
     *             <li>A <code>ClassNotFoundException</code> occurs.</li>
     *             </ul>
     */
    public static Object deserialize(byte[] b) {
        // A null or empty array gives null instead of failing on the missing stream header.
        if (b != null && b.length > 0) {
            final ByteArrayInputStream bais = new ByteArrayInputStream(b);
            return SerializationUtils.deserialize(bais);
        }

        return null;
    }

    //
    // Constructors
    //

    /**
     * This class only provides static methods and as such should not be instantiated.
     */
    private SerializationUtils() {

    }

    /**
     * Unchecked, so callers need no throws clause; the cause holds the original exception.
     */
    public static class SerializationException extends RuntimeException {

        public SerializationException(Throwable throwable) {
            super(throwable);
        }
    }
}
