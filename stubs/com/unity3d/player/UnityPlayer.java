// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer), which comes with the
// Unity editor and is not served by any registry. A plain View that takes the activity's calls,
// keeps what is sent to Unity and the events injected into it, and draws the messages it received.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.InputEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity's own UnityPlayer is a FrameLayout that holds the engine's rendering surface; this one is
 * a bare View with no children, so no game is ever rendered and only the received messages are
 * drawn.
 */
public class UnityPlayer extends View {
    /** Messages sent to Unity, as "gameObject.method(arg)", oldest first. */
    public static final List<String> messages = new ArrayList<>();

    /** Input events injected into this player, oldest first. */
    public final List<InputEvent> events = new ArrayList<>();
    public boolean paused;
    public boolean quit;
    public boolean windowFocus;
    public Configuration configuration;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setBackgroundColor(Color.rgb(20, 30, 60));
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        messages.add(gameObject + "." + method + "(" + arg + ")");
    }

    public boolean injectEvent(InputEvent event) {
        events.add(event);
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void quit() {
        quit = true;
    }

    public void configurationChanged(Configuration newConfig) {
        configuration = newConfig;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocus = hasFocus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = paint.getTextSize() * 2;
        canvas.drawText("Unity received:", 16, y, paint);
        for (String message : messages) {
            y += paint.getTextSize() * 1.5f;
            canvas.drawText(message, 16, y, paint);
        }
    }
}
