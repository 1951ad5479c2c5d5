package tw.dorlenor.com.a259.pic;

/**
 * Told on the main thread how a picture load ended: on LOAD_SUCCESS the object is the Bitmap, on
 * LOAD_FAIL it is null. The id is the address that was asked for.
 */
public interface LoadCallback {
	public static final int LOAD_SUCCESS = 1;
	public static final int LOAD_FAIL = 0;

	public void result(int status, String id, Object object);
}
