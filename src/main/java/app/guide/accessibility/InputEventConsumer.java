/*
 * Injects each rebuilt tap event of the accessibility service into the system, waiting for the
 * result like the service's single-event path.
 */
package app.guide.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.MotionEvent;

import java.util.function.Consumer;

public class InputEventConsumer implements Consumer<MotionEvent> {
    public final AccessibilityService service;

    public InputEventConsumer(AccessibilityService service) {
        this.service = service;
    }

    @Override
    public void accept(MotionEvent event) {
        boolean injected = InputManager.getInstance().injectInputEvent(event,
                InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_RESULT);
        Log.i("InputEventConsumer", "inject " + MotionEvent.actionToString(event.getAction()) + ": " + injected);
    }
}
