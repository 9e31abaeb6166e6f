// Stand-in for the unserved Leonids particle library: emits image views of a drawable from the
// area of an emitter view into a parent view group (the activity's content view by default). Each
// particle moves from its start point with a random speed and angle in the given ranges, the given
// acceleration and rotation speed and a random scale, and is removed after the time to live.
// One frame callback on the main thread emits and moves all particles.
package com.plattysoft.leonids;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final long FRAME_MS = 33;

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final Random random = new Random();
    private final Handler handler = new Handler();
    private final List<Particle> particles = new ArrayList<Particle>();
    private ViewGroup parent;
    private float speedMin, speedMax;   // pixels per millisecond
    private int angleMin, angleMax;     // degrees, 0 is right, 90 is down
    private float rotationSpeed;        // degrees per second
    private float accelerationX, accelerationY; // pixels per square millisecond
    private float scaleMin = 1, scaleMax = 1;
    private View emitter;
    private long emitPeriod;
    private long nextEmitTime;
    private boolean emitting = false;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableRes = drawableRes;
        this.timeToLive = timeToLive;
        parent = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.angleMin = minAngle;
        this.angleMax = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        scaleMin = minScale;
        scaleMax = maxScale;
        return this;
    }

    public ParticleSystem setParentViewGroup(ViewGroup viewGroup) {
        if (viewGroup != null)
            parent = viewGroup;
        return this;
    }

    /** Emits particlesPerSecond particles a second from the emitter, while fewer than the maximum live. */
    public void emit(View emitter, int particlesPerSecond) {
        this.emitter = emitter;
        emitPeriod = 1000 / Math.max(1, particlesPerSecond);
        nextEmitTime = SystemClock.uptimeMillis();
        emitting = true;
        handler.removeCallbacks(frame);
        handler.post(frame);
    }

    public void stopEmitting() {
        emitting = false;
    }

    /** Stops emitting and removes every live particle. */
    public void cancel() {
        emitting = false;
        handler.removeCallbacks(frame);
        for (Particle particle : particles)
            parent.removeView(particle.view);
        particles.clear();
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            for (; emitting && nextEmitTime <= now; nextEmitTime += emitPeriod) {
                if (particles.size() < maxParticles && emitter != null && parent != null)
                    particles.add(new Particle(now));
            }
            for (int i = particles.size() - 1; i >= 0; i--) {
                if (!particles.get(i).move(now - particles.get(i).startTime)) {
                    parent.removeView(particles.get(i).view);
                    particles.remove(i);
                }
            }
            if (emitting || !particles.isEmpty())
                handler.postDelayed(this, FRAME_MS);
        }
    };

    private class Particle {

        final ImageView view;
        final long startTime;
        final float startX, startY, speedX, speedY;

        Particle(long startTime) {
            this.startTime = startTime;
            view = new ImageView(activity);
            view.setImageResource(drawableRes);
            int width = view.getDrawable() != null ? view.getDrawable().getIntrinsicWidth() : 0;
            int height = view.getDrawable() != null ? view.getDrawable().getIntrinsicHeight() : 0;
            int[] emitterLocation = new int[2];
            int[] parentLocation = new int[2];
            emitter.getLocationInWindow(emitterLocation);
            parent.getLocationInWindow(parentLocation);
            // The start point is a random point of the emitter's area, in the parent's coordinates.
            startX = emitterLocation[0] - parentLocation[0] + random.nextFloat() * emitter.getWidth() - width / 2f;
            startY = emitterLocation[1] - parentLocation[1] + random.nextFloat() * emitter.getHeight() - height / 2f;
            float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
            double angle = Math.toRadians(angleMin + random.nextFloat() * (angleMax - angleMin));
            speedX = (float) (speed * Math.cos(angle));
            speedY = (float) (speed * Math.sin(angle));
            float scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
            view.setScaleX(scale);
            view.setScaleY(scale);
            move(0);
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /** Places the particle where it is ms after its start; false once its time to live is over. */
        boolean move(long ms) {
            view.setTranslationX(startX + speedX * ms + accelerationX * ms * ms / 2);
            view.setTranslationY(startY + speedY * ms + accelerationY * ms * ms / 2);
            view.setRotation(rotationSpeed * ms / 1000f);
            return ms < timeToLive;
        }
    }
}
