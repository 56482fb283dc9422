/*
 * Static helpers shared across the SDK: random UUID strings, Base64 conversion between encoded
 * strings and UTF-8 text or raw bytes, padding string arrays to a fixed size, repeating a string,
 * and running a Callable on a background executor or inline. The only shared state is the static
 * flag that runAsync reads and setEnforceSynchronousExecutionOnSameThread sets.
 */
package io.mpos.shared.helper;

import bolts.Task;

import io.mpos.collections.Base64Codec;

import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class Helper {

    private static final String TAG = "Helper";

    private static boolean ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD = false;

    private static ExecutorService mExecutor = Executors.newFixedThreadPool(5);

    /**
     * 1000 ms × 60 s = 60000.
     */
    public static long MILLISECONDS_PER_MINUTE = 1000L * 60;


    public static String createRandomUUID() {
        return UUID.randomUUID().toString();
    }

    public static String decodeBase64(String baseFourEncoded) {
        String result = null;

        // Null in gives null out; an empty string is still passed to the decoder, unlike in
        // decodeBase64AsBytes.
        if (baseFourEncoded != null) {
            byte[] decoded = Base64Codec.decode(baseFourEncoded, 0);

            try {
                result = new String(decoded, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "wtf utf-8 isn't supported???");
            }
        }

        return result;
    }

    public static byte[] decodeBase64AsBytes(String baseFourEncoded) {
        byte[] result = null;

        // Both null and empty input return null without calling the decoder.
        if (null!=baseFourEncoded && baseFourEncoded.length() != 0) {
            result = Base64Codec.decode(baseFourEncoded, 0);
        }

        return result;
    }

    public static String encodeBase64(String decoded) {
        String result = null;

        if (decoded != null) {
            try {
                byte[] plainBytes = decoded.getBytes("utf-8");
                result = Base64Codec.encode(plainBytes, 0) ;
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "wtf utf-8 isn't supported???");
            }
        }

        return result;
    }

    public static String encodeBase64(byte[] decoded) {
        return null == decoded ? null : Base64Codec.encode(decoded, 0);
    }

    /**
     * Returns an array of exactly size entries. Null gives size empty strings, and a shorter array
     * is copied and padded with "", so ["a"], 3 gives ["a", "", ""]. An equal-length array is
     * returned itself rather than copied, and a longer one throws.
     */
    public static String[] ensureStringArrayWithSize(String[] array, int size) {
        String[] result;

        if (array == null) {
            result = new String[size];

            for (int i = 0; i < size; i++) {
                result[i] = "";
            }
        } else if (array.length > size) {
            throw new RuntimeException("The array size is greater than the required size." + "required:" + size + "given:" + array.length);
        } else if (array.length != size) {
            result = new String[size];

            int originalSize = array.length;
            for (int i = 0; i < size; i++) {
                if (i < originalSize) {
                    result[i] = array[i];
                } else {
                    result[i] = "";
                }
            }
        } else {
            result = array;
        }

        return result;
    }

    public static String fillStringWithCharacter(int length, String character) {
        String result = "";

        // character may hold several chars and is repeated whole, so (3, "ab") gives "ababab"; a
        // negative length or a null character gives the empty string.
        if(length >= 0 && character != null) {
            StringBuilder buffer = new StringBuilder(length);

            for(int i = 0; i < length; i++) {
                buffer.append(character);
            }

            result = buffer.toString();
        }

        return result;
    }

    /**
     * Tasks run on the executor Task.BACKGROUND_EXECUTOR, or on the calling thread when synchronous
     * execution is enforced; the Future reports their result or exception.
     */
    public static <T> Future<T> runAsync(Callable<T> callable) {
        // Running the FutureTask on the caller means the returned future is already done; an
        // exception from the callable is held in it and comes out of get() wrapped in
        // ExecutionException.
        if (ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD) {
            FutureTask<T> task = new FutureTask<T>(callable);
            task.run();
            return task;
        }
        return Task.BACKGROUND_EXECUTOR.submit(callable);
    }

    public static void setEnforceSynchronousExecutionOnSameThread(boolean enforce) {
        ENFORCE_SYNCHRONOUS_EXECUTION_ON_SAME_THREAD = enforce;
    }
}
