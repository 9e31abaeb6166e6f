/*
 * Custom view that draws one line of text along a circle given at construction, starting with the
 * estas_escuchando string resource; UpdateText swaps the text and asks for a redraw, and onDraw
 * paints it along the arc in white with a font loaded from the app's assets.
 */
package com.cyranor.radio.coca_cola.fm_cl.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

import com.cyranor.radio.coca_cola.fm_cl.R;

public class CircularTextView extends View {

	// =============================================
	// ||>> Global Vars
	// =============================================

	private String strTexto = "";

	private Path pthArc;
	private Paint pntPaintText;

    public CircularTextView(Context context, int inicioX, int inicioY, int radio){

		super(context);
		pthArc = new Path();

		strTexto = context.getString(R.string.estas_escuchando);

		pntPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		pntPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
        pntPaintText.setColor(Color.WHITE);

        pntPaintText.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Gotham-Book.ttf"));

        pthArc.addCircle(inicioX, inicioY, radio, Path.Direction.CW);
        // Text size scales with screen density from a base of 40 on tablets or 30 otherwise, then
        // halved: at density 2 that gives 40 px and 30 px.
        if(getResources().getBoolean(R.bool.isTablet)) {
            pntPaintText.setTextSize(40 * getResources().getDisplayMetrics().density * 0.5f);
        }else{
            pntPaintText.setTextSize(30 * getResources().getDisplayMetrics().density * 0.5f);
        }


	}

	public synchronized void UpdateText(String strSong){

		strTexto = strSong;

		//Invalida la vista para volver a dibujar
		invalidate();

	}

    @Override
	protected void onDraw(Canvas canvas) {

        canvas.drawTextOnPath(strTexto, pthArc, 0, 0, pntPaintText);
		invalidate();

	}

}
