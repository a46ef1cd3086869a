/*
 * Shows an exercise's pictures in an ImageView. handleExerciseImages reads the exercise row from
 * DbAdapter, turns its image1 and image2 numbers into drawable ids by reflection on R.drawable,
 * and sets either a looping two-frame AnimationDrawable or the first image alone. The view and the
 * animation are kept in fields, so a later recycleImages can stop that animation and clear that
 * view.
 */
package com.lornerio.workoutpal;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * Shows an exercise's own images, the drawables a<image1> and a<image2> of its row, in turns
 * when animated.
 */
public class ExerciseImageHandler {
	private Context mCtx;
	private ImageView imgView;
	private AnimationDrawable animation;

	public ExerciseImageHandler(Context ctx) {
		mCtx = ctx;
	}

	public void handleExerciseImages(ImageView imgView, DbAdapter myDB, int exerciseID, int SYSMODE, boolean animate, int frameDuration) {
		this.imgView = imgView;
		Cursor c = myDB.fetchExercise(exerciseID, SYSMODE);
		int image1 = 0, image2 = 0;
		// With no row both ids stay 0, so neither branch below runs and the view keeps whatever it
		// showed before.
		if (c.getCount() > 0) {
			c.moveToFirst();
			image1 = drawableID(c.getInt(c.getColumnIndexOrThrow("image1")));
			image2 = drawableID(c.getInt(c.getColumnIndexOrThrow("image2")));
		}
		c.close();
		if (animate && image1 != 0 && image2 != 0) {
			animation = new AnimationDrawable();
			animation.addFrame(mCtx.getResources().getDrawable(image1), frameDuration);
			animation.addFrame(mCtx.getResources().getDrawable(image2), frameDuration);
			animation.setOneShot(false);
			imgView.setImageDrawable(animation);
			// Posted to the view's queue, so the Function.Starter runs after the drawable is
			// attached rather than inside this call.
			imgView.post(new Function().new Starter(animation));
		} else if (image1 != 0) {
			imgView.setImageResource(image1);
		}
	}

	public void recycleImages() {
		if (animation != null) {
			animation.stop();
			animation = null;
		}
		if (imgView != null)
			imgView.setImageDrawable(null);
	}

	/**
	 * Looks up the field named "a" plus the number; for example, 12 reads R.drawable.a12. Any
	 * lookup failure yields 0, which the caller treats as no image.
	 */
	private static int drawableID(int imageNumber) {
		try {
			return R.drawable.class.getField("a" + imageNumber).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
