// Stand-in for the unserved Leonids particle library: emits image views of a drawable from the
// area of an emitter view into a parent view group (the activity's content view by default). Each
// particle moves from its start point with a random speed and angle in the given ranges, the given
// acceleration and rotation speed and a random scale, and is removed after the time to live.
package com.plattysoft.leonids;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int drawableRes;
    private final long timeToLive;
    private final Random random = new Random();
    private final Handler handler = new Handler();
    private final List<View> particles = new ArrayList<View>();
    private ViewGroup parent;
    private float speedMin, speedMax;   // pixels per millisecond
    private int angleMin, angleMax;     // degrees, 0 is right, 90 is down
    private float rotationSpeed;        // degrees per second
    private float accelerationX, accelerationY; // pixels per square millisecond
    private float scaleMin = 1, scaleMax = 1;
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
    public void emit(final View emitter, int particlesPerSecond) {
        emitting = true;
        final long period = Math.max(1, 1000 / Math.max(1, particlesPerSecond));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!emitting)
                    return;
                if (particles.size() < maxParticles && emitter != null && parent != null)
                    addParticle(emitter);
                handler.postDelayed(this, period);
            }
        });
    }

    public void stopEmitting() {
        emitting = false;
    }

    /** Stops emitting and removes every live particle. */
    public void cancel() {
        emitting = false;
        handler.removeCallbacksAndMessages(null);
        for (View particle : particles) {
            particle.clearAnimation();
            parent.removeView(particle);
        }
        particles.clear();
    }

    private void addParticle(View emitter) {
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        parent.getLocationInWindow(parentLocation);

        final ImageView particle = new ImageView(activity);
        particle.setImageResource(drawableRes);
        int width = particle.getDrawable() != null ? particle.getDrawable().getIntrinsicWidth() : 0;
        int height = particle.getDrawable() != null ? particle.getDrawable().getIntrinsicHeight() : 0;
        // The start point is a random point of the emitter's area, in the parent's coordinates.
        float startX = emitterLocation[0] - parentLocation[0] + random.nextFloat() * emitter.getWidth() - width / 2f;
        float startY = emitterLocation[1] - parentLocation[1] + random.nextFloat() * emitter.getHeight() - height / 2f;
        float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
        double angle = Math.toRadians(angleMin + random.nextFloat() * (angleMax - angleMin));
        float scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);

        Animation motion = new ParticleMotion(startX, startY, (float) (speed * Math.cos(angle)),
                (float) (speed * Math.sin(angle)), scale, width / 2f, height / 2f);
        motion.setDuration(timeToLive);
        motion.setInterpolator(new LinearInterpolator());
        motion.setFillAfter(true);

        parent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        particles.add(particle);
        particle.startAnimation(motion);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                particle.clearAnimation();
                parent.removeView(particle);
                particles.remove(particle);
            }
        }, timeToLive);
    }

    /** Places a particle at its point of the trajectory, with its rotation and scale, at each frame. */
    private class ParticleMotion extends Animation {

        private final float startX, startY, speedX, speedY, scale, pivotX, pivotY;

        ParticleMotion(float startX, float startY, float speedX, float speedY, float scale, float pivotX, float pivotY) {
            this.startX = startX;
            this.startY = startY;
            this.speedX = speedX;
            this.speedY = speedY;
            this.scale = scale;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float ms = interpolatedTime * timeToLive;
            t.getMatrix().setScale(scale, scale, pivotX, pivotY);
            t.getMatrix().postRotate(rotationSpeed * ms / 1000f, pivotX, pivotY);
            t.getMatrix().postTranslate(startX + speedX * ms + accelerationX * ms * ms / 2,
                    startY + speedY * ms + accelerationY * ms * ms / 2);
        }
    }
}
