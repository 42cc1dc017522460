/*
 * Keeps the mic bubble as an overlay window while the service lives: onCreate builds the
 * ImageView, makes a tap start PassengerActivity and adds the view to the window manager, and
 * onDestroy removes that same view, so it relies on onCreate having set both lateinit fields.
 */
package com.solvimex.dilo

import android.app.Service
import android.content.Intent
import android.graphics.PixelFormat
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ImageView

/** The driver's mic bubble over other apps, there while the service runs: a tap opens push-to-talk. */
class FloatingBubbleService : Service() {

    private lateinit var windowManager: WindowManager
    private lateinit var bubble: ImageView

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        bubble = ImageView(this).apply {
            setImageResource(R.drawable.ic_mic_neon)
            setBackgroundResource(R.drawable.btn_talk_round)
            setOnClickListener {
                // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, since there is
                // no calling task to join.
                startActivity(Intent(this@FloatingBubbleService, PassengerActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }
        windowManager.addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            LayoutParams.TYPE_APPLICATION_OVERLAY, LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT))
    }

    override fun onDestroy() {
        windowManager.removeView(bubble)
        super.onDestroy()
    }
}
