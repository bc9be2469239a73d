/*
 * Callback interface that EventDispatcher calls once per dispatch, with the range given to that
 * dispatch.
 */
package events;

/** One step of a scene load: told the progress sink, the progress range and the scene id. */
public interface LoadListener {

	void onEvent(Decoder decoder, float progressStart, float progressEnd, int sceneId);
}
