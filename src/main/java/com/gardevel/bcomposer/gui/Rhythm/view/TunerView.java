/*
 * Draws a tuner as seven concentric rings of arc segments, one ring per note length, from the
 * outer semifusa ring in to the redonda ring. A note name and cent reading sit at the center, and
 * a circle's radius follows the cent value. onMeasure, zoomQuarterCirlce and onFling share one
 * rebuild order: compute the ring diameters, resize the selected notes to them, then rebuild every
 * ring array through CircleViewHelper around the current center. The public tap, move and fling
 * handlers hit-test the rings and report the chosen arc to the TunerListener, which must be set
 * before any hit occurs. Public fields such as centerTunerNote, cent, centValue, tunnerCircle and
 * pointer are read on every draw, so changes show on the next draw.
 */
package com.gardevel.bcomposer.gui.Rhythm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposePathEffect;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.TextView;

import com.gardevel.bcomposer.circleGUI.R;
import com.gardevel.bcomposer.gui.Rhythm.CircleConfiguration;
import com.gardevel.bcomposer.gui.Rhythm.listener.TunerGestureListener;
import com.gardevel.bcomposer.gui.Rhythm.listener.TunerListener;
import com.gardevel.bcomposer.gui.Rhythm.model.ArcView;
import com.gardevel.bcomposer.gui.Rhythm.model.ZoomQuarter;
import com.gardevel.bcomposer.gui.Types.NoteSound;
import com.gardevel.bcomposer.gui.Types.TempoUnit;

import java.util.ArrayList;

/**
 * Custom view whose geometry is fully derived from the measured size, the zoom factor and the
 * center point, and rebuilt whenever any of these changes.
 */
public class TunerView extends View {

	//Context
	private Context myContext;
	
	// Atributtos de las figuras musicales 
	int diametro_redonda;
	/**
	 * Ring diameters in pixels, set only by dimensionConfiguration; each is one circleInnerSpace
	 * smaller than the next outer ring.
	 */
	int diametro_blanca;
	int diametro_negra;
	int diametro_corchea;
	int diametro_semicorchea;
	int diametro_fusa;

	int diametro_semifusa;
	int circleMaxWidth;
	int circleInnerSpace;
	
	/**
	 * Id prefixes handed to helper.notasConfiguration, one per ring, when the ring arrays are
	 * rebuilt.
	 */
	String REDONDA_PRE_ID = "Redonda";
	String BLANCA_PRE_ID = "Blanca";
	String NEGRA_PRE_ID = "Negra";
	String CORCHEA_PRE_ID = "Corchea";
	String SEMICORCHEA_PRE_ID = "Semicorchea";
	String FUSA_PRE_ID = "Fusa";
	String SEMIFUSA_PRE_ID = "Semifusa";
	
	/**
	 * Text drawn centered in the innermost ring by drawToneText on every draw.
	 */
	public String centerTunerNote = "";
	
	CircleViewHelper helper;
	
	public int _width;
	public int _height;
	/**
	 * Ring scale factor: 1 for the full view, 2 after a quarter zoom; onMeasure resets it to 1.
	 */
	int zoom = 1;
	/**
	 * Offsets passed to every hit test; this class never changes them from 0.
	 */
	float _offsety = 0;
	float _offsetx = 0;
	
	public String circleViewID;
	
	//Notas
	public ArcView[] redondas;
	public ArcView[] blancas;
	public ArcView[] negras;
	public ArcView[] corcheas;
	public ArcView[] semicorcheas;
	public ArcView[] fusas;
	
	public ArcView[] semifusas;
	/**
	 * Arc drawn by drawSilencePointer; while it is null nothing is drawn for it.
	 */
	public ArcView pointer;
	/**
	 * Notes currently selected, drawn over the ring picked by tunnerCircle; selectAllNotes
	 * replaces the list object.
	 */
	public ArrayList<ArcView> selectNotas;
	/**
	 * Picks where the selection layer is drawn: 5 to 2 over the semifusa to corchea rings in red,
	 * 1 and 0 over the negra and blanca rings in green; any other value draws no selection.
	 */
	public int tunnerCircle = 0;
	
	//Cent of tuning
	public String cent = "";
	/**
	 * Tuning deviation that drawCirclePointer maps to a circle radius; only 0.1 to 0.9 draws
	 * anything.
	 */
	public float centValue = 0;
	
	public CircleConfiguration circleConfiguration;
	
	
	Paint paintNota;
	//Border Paint
	Paint paintBorder;
	private Paint paintWaveBorder;
	Paint paintToneText;
	private Paint paintCentText;
	private Paint paintCircleCentText;
	Paint paintBorderSelection;
	//Paint de la selccion de notas
	Paint paintSelection;
	Paint paintTresilloSelection;
	private Paint paintCenterSelection;
	
	//Paint del metronomo seleccion de notas
	Paint paintMetronomeSelect;
	
	PointF center;
	TunerGestureListener circleGesture;
	
	GestureDetector _gestures;
	ScaleGestureDetector mScaleDetector;
	
	String notaString;
	
	/**
	 * When false, onTouchEvent ignores input and returns false, so the event is not consumed.
	 */
	boolean isTouchEnable;

	private TunerListener circleListener;
	
	/**
	 * Decoded once in the constructor; its height sets the margin reserved above the outer ring.
	 */
	private Bitmap startPointerBitmap;
	
	/**
	 * Bare constructor that sets up no paints, gestures or bitmap, so drawing or measuring through
	 * it would fail on null fields.
	 */
	public TunerView (Context context)
	{
		super(context);
	}
	
	
	/**
	 * The bitmap must be decoded before measure runs, because dimensionConfiguration reads its
	 * height; paints and gestures are also ready before the first measure.
	 */
	public TunerView (Context context, CircleConfiguration _signature, String circleID, boolean _isTouchEnable)
	{
		super(context);
		
		myContext = context;
		
		circleConfiguration = _signature;
		
		selectNotas = new ArrayList<ArcView>();
		
		notaString = new String ("none");
		
		this.circleViewID = circleID;
		
		helper = new CircleViewHelper();
		
		isTouchEnable = _isTouchEnable;

		startPointerBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.start_pointer);
		
		paintConfiguration();
		setupGestures();
		// Runs onMeasure once so the ring arrays exist before any draw; _width and _height still
		// hold their initial values here.
		measure(_width, _height);
	}
	
	/**
	 * Takes the size straight from both specs, ignoring their mode, then rebuilds all geometry
	 * around the view center at zoom 1, which undoes any earlier quarter zoom.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		_height = MeasureSpec.getSize(heightMeasureSpec);
		_width = MeasureSpec.getSize(widthMeasureSpec);

		Log.i("MEASURE", "Height = "+_height);
		Log.i("MEASURE", "Width = "+ _width);

		center = new PointF(_width/2,_height/2);
		zoom = 1;
		//calculate diameter
		dimensionConfiguration(zoom);
		
		//define select notas cicrcle  
		configureSelectNotasDiameter();
		
		//define all circles inicialization
		this.circleInitialization();
		
		setMeasuredDimension(_width, _height);
	}

	/**
	 * Reserves twice the pointer bitmap height from the shorter side and splits the rest into
	 * seven ring steps, scaled by the zoom field. Example: 1080 by 1920 with a 40 pixel bitmap
	 * gives pointerStart 80, circleMaxWidth 1000 and circleInnerSpace 142, so the diameters run
	 * 1000, 858, 716, 574, 432, 290, 148. The innermost ring is max minus six steps, so it stays
	 * positive while circleMaxWidth is positive.
	 */
	private void dimensionConfiguration(int _zoom){
		
		int pointerStart = 2*startPointerBitmap.getHeight();
		if(_width <= _height){
			circleMaxWidth = (_width - pointerStart)*zoom;
		} else {
			circleMaxWidth = (_height - pointerStart)*zoom;
		}
		
		circleInnerSpace = circleMaxWidth/7;
		
		diametro_semifusa = circleMaxWidth;
		diametro_fusa = diametro_semifusa - circleInnerSpace;
		diametro_semicorchea = diametro_fusa - circleInnerSpace;
		diametro_corchea = diametro_semicorchea - circleInnerSpace;
		diametro_negra = diametro_corchea - circleInnerSpace;
		diametro_blanca = diametro_negra - circleInnerSpace;
		diametro_redonda = diametro_blanca - circleInnerSpace;
		
	}

	
	/**
	 * Gives each selected note the diameter of the ring matching its tempo unit, so selections
	 * stay aligned after the diameters change, then hands the list and current center to the
	 * helper.
	 */
	private void configureSelectNotasDiameter(){
		
		for(ArcView nota: selectNotas){
			switch (nota.tempoUnit) {
			case SEMIFUSA:
				nota.diametro = diametro_semifusa;
				break;
			case FUSA:
				nota.diametro = diametro_fusa;
				break;
			case SEMICORCHEA:
				nota.diametro = diametro_semicorchea;
				break;
			case CORCHEA:
				nota.diametro = diametro_corchea;
				break;
			case NEGRA:
				nota.diametro = diametro_negra;
				break;
			case BLANCA:
				nota.diametro = diametro_blanca;
				break;
			case REDONDA:
				nota.diametro = diametro_redonda;
				break;
			}			
		}
		
		helper.selectNotasConfiguration(selectNotas, center);
	}
	
	/**
	 * setLayerType exists only from API 11, hence the version check; the text view is moved to a
	 * software layer before its paint gets the emboss mask filter.
	 */
	@SuppressLint("NewApi")
	private void applyFilter(TextView textView, float direction[], float ambient,
		       float specular, float blurRadius) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		EmbossMaskFilter filter = new EmbossMaskFilter(direction, ambient,
				specular, blurRadius);

		textView.getPaint().setMaskFilter(filter);
	}
	
	/**
	 * Same emboss filter as the overload above, set directly on a paint without touching any layer
	 * type.
	 */
	private void applyFilter(Paint paint, float direction[], float ambient,
		       float specular, float blurRadius) {
		EmbossMaskFilter filter = new EmbossMaskFilter(direction, ambient,
				specular, blurRadius);

		paint.setMaskFilter(filter);
	}

	/**
	 * Builds all paints once; text sizes are in raw pixels and are not scaled by screen density.
	 */
	private void paintConfiguration(){
		
        // Dashes of 12 on and 6 off; ComposePathEffect applies the 2 pixel corner rounding first,
        // then the dashing, for the ring borders.
        PathEffect effects = new DashPathEffect(new float[] {12, 6}, 0);
        PathEffect effects2 = new CornerPathEffect(2);
        PathEffect effectFinal = new ComposePathEffect(effects, effects2);
        
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(), R.drawable.i);
		Shader textureShader=new BitmapShader(bitmap,
		                                      Shader.TileMode.REPEAT,
		                                      Shader.TileMode.REPEAT);
		
		paintToneText = new Paint();
		paintToneText.setColor(Color.DKGRAY);
        paintToneText.setTextSize(60);
		
		paintCentText = new Paint();
		paintCentText.setColor(Color.BLACK);
		paintCentText.setTextSize(30);
		
		paintCircleCentText = new Paint();
		paintCircleCentText.setColor(Color.RED);
		Typeface tp = Typeface.create(Typeface.SERIF , Typeface.BOLD);
		paintCircleCentText.setTypeface(tp);
		paintCircleCentText.setTextSize(22);
		
		//Paint Notas figures relleno
		paintMetronomeSelect = new Paint();
		paintMetronomeSelect.setColor(Color.parseColor("#F7D358"));
		paintMetronomeSelect.setStyle(Paint.Style.FILL);
		
		paintNota = new Paint();
		paintNota.setColor(Color.parseColor("#FFFFFF"));
		paintNota.setStyle(Paint.Style.FILL);
		
		
		paintBorder = new Paint();
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setStrokeWidth(3);
		paintBorder.setColor(Color.GRAY);
		paintBorder.setPathEffect(effectFinal);
		
		
		paintWaveBorder = new Paint();
		paintWaveBorder.setStyle(Paint.Style.STROKE);
		paintWaveBorder.setStrokeWidth(5);
		paintWaveBorder.setColor(Color.YELLOW);
		
		
		paintSelection = new Paint();
		paintSelection.setColor(Color.RED);
		paintSelection.setStyle(Paint.Style.FILL);
		
		//Paint Seleccion Notas Center
		paintCenterSelection = new Paint();
		paintCenterSelection.setColor(Color.GREEN);
		paintCenterSelection.setStyle(Paint.Style.FILL);
		
		//Paint Seleccion Tersillo center
		paintTresilloSelection = new Paint();
		paintTresilloSelection.setColor(Color.BLUE);
		// Alpha 60 out of 255 makes the blue layer largely transparent.
		paintTresilloSelection.setAlpha(60);
		paintTresilloSelection.setStyle(Paint.Style.FILL);
		
		paintBorderSelection = new Paint();
		paintBorderSelection.setColor(Color.BLACK);
		paintBorderSelection.setStrokeWidth(3);
		paintBorderSelection.setStyle(Paint.Style.STROKE);
		
	}
	
	//On Draw de la vista
	@Override 
	protected void onDraw(Canvas canvas) 
	{
		
		//Semifusas
		drawNotasCircle(canvas,semifusas);
		// Rings are drawn from the outermost inward so each smaller ring is painted over the
		// larger one; the selection layer is drawn right after its chosen ring, so the rings drawn
		// after it overlap it. The alpha set on the shared selection paints persists until the
		// next draw changes it.
		if(tunnerCircle == 5) {
			paintSelection.setAlpha(250);
			this.drawSelecteNotas(canvas,this.selectNotas, paintSelection);
		}
		
		//Fusas
		
		drawNotasCircle(canvas,fusas);
		if(tunnerCircle == 4) {
			paintSelection.setAlpha(200);
			this.drawSelecteNotas(canvas,this.selectNotas, paintSelection);
		}
		//Semicorcheas

		drawNotasCircle(canvas,semicorcheas);
		if(tunnerCircle == 3) {
			paintSelection.setAlpha(150);
			this.drawSelecteNotas(canvas,this.selectNotas, paintSelection);
		}
		
		//Corcheas
		drawNotasCircle(canvas,corcheas);
		if(tunnerCircle == 2) {
			paintSelection.setAlpha(100);
			this.drawSelecteNotas(canvas,this.selectNotas, paintSelection);
		}
		//Negras
		drawNotasCircle(canvas,negras);
		if(tunnerCircle == 1) {
			paintCenterSelection.setAlpha(125);
			this.drawSelecteNotas(canvas,this.selectNotas, paintCenterSelection);
		}
		
		//Blancas
		drawNotasCircle(canvas,blancas);
		if(tunnerCircle == 0) {
			paintCenterSelection.setAlpha(250);
			this.drawSelecteNotas(canvas,this.selectNotas, paintCenterSelection);
		}
		
		//Redondas congfig
		drawNotasCircle(canvas,redondas);
		
		
		//Silence pointer
	    this.drawSilencePointer(canvas, pointer);
	    //Start pointer
	    this.drawStartPointer(canvas);
	    //Draw tone
	    drawToneText(canvas, centerTunerNote);
	    
	    //Draw TunerPointer
	    this.drawCirclePointer(canvas, centValue);
	     
	    //Draw circle label pointer
	    this.drawCircleCentText(canvas, "+10", diametro_blanca);
	    this.drawCircleCentText(canvas, "+20", diametro_negra);
	    this.drawCircleCentText(canvas, "+40", diametro_corchea);
	    this.drawCircleCentText(canvas, "+60", diametro_semicorchea);
	    this.drawCircleCentText(canvas, "+80", diametro_fusa);
	    
	}
	
	//Draw circuler pointer
	private void drawCirclePointer(Canvas canvas, float c){
        
        // In 0.2 to 0.9 the radius runs linearly from the blanca radius to the outer radius.
        // Example with the diameters above: mr = 500 - 145 = 355, so c = 0.45 gives 0.45 * 355 /
        // 0.9 + 145 = 322.5, and c = 0.9 gives 500. From 0.1 up to just under 0.2 the base is the
        // redonda radius 74 with mr 426, so c = 0.1 gives about 121.3; exactly 0.2 takes the first
        // branch.
        float r;
		if(c >= 0.2 && c <= 0.9) {
			
	        canvas.save();
	        canvas.restore();
	        
			float mr = diametro_semifusa/2-diametro_blanca/2;
			float mx = (float)0.9;
			r = c * mr / mx + diametro_blanca/2;

			canvas.drawCircle(center.x, center.y, r, paintWaveBorder);
			
		} else if(c >= 0.1 && c <= 0.2) {
			
			canvas.save();
			canvas.restore();
	        
			float mr = diametro_semifusa/2-diametro_redonda/2;
			float mx = (float)0.9;
			r = c * mr / mx + diametro_redonda/2;
			canvas.drawCircle(center.x, center.y, r, paintWaveBorder);
		}
	}
	
	//draw notas circle 
	void drawNotasCircle(Canvas canvas, ArcView[] notas) {
		// Border stroke first, then the white fill over the same path, so the fill covers the
		// inner half of the dashed stroke. The array must already be built by
		// circleInitialization.
		for(ArcView nota: notas){
			
	  		canvas.save();
	  		canvas.restore();
	  		
	  		canvas.drawPath(nota.arcPath, paintBorder);
	  		canvas.drawPath(nota.arcPath, paintNota);
	  	}
	}

	//DrawTone
	private void drawToneText(Canvas canvas, String tone){
		// measure text width
		Rect bounds = new Rect();
		// Centers the text on the view center from its measured bounds; the baseline sits half the
		// text height below center.
		paintToneText.getTextBounds(tone, 0, tone.length(), bounds);
		int height = bounds.height();
		int width = bounds.width();
		
		float x = center.x - width / 2;
        float y = center.y + height / 2;
		
		canvas.drawText(tone, x, y, paintToneText);
		
		// The cent reading is skipped for "0" and "-0"; an empty string still goes through
		// drawCentText and draws nothing visible.
		if(!cent.equals("0") && !cent.equals("-0")) {
			this.drawCentText(canvas, cent,height);		
		}
		
	}
	
	/**
	 * Offsets the baseline by the tone text height h, so the cent reading sits below the note
	 * name.
	 */
	private void drawCentText(Canvas canvas, String tone, int h){
		// measure text width
		Rect bounds = new Rect();
		paintCentText.getTextBounds(tone, 0, tone.length(), bounds);
		int height = bounds.height();
		int width = bounds.width();
		
		float x = center.x - width / 2;
        float y = center.y + height / 2 + h;
		
		canvas.drawText(tone, x, y, paintCentText);
		
	}
	
	//Draw cent labels on the four sides of a circle
		private void drawCircleCentText(Canvas canvas, String cent, int diametro){
			// measure text width
			Rect bounds = new Rect();
			// Draws the same label four times at one radius from center: right, left, below and
			// above, each centered on its point by the text bounds.
			paintCircleCentText.getTextBounds(cent, 0, cent.length(), bounds);
			int height = bounds.height();
			int width = bounds.width();
			
			float x1 = (center.x - width / 2) + (diametro/2);
	        float y1 = center.y + height / 2;
	        
	        float x2 = (center.x - width / 2) - (diametro/2);
	        float y2 = center.y + height / 2;
	        
	        float x3 = center.x - width / 2;
	        float y3 = center.y + height / 2 + (diametro/2);
	        
	        float x4 = center.x - width / 2;
	        float y4 = center.y + height / 2 - (diametro/2);
	        
	        canvas.drawText(cent, x1, y1, paintCircleCentText);
	        canvas.drawText(cent, x2, y2, paintCircleCentText);
	        canvas.drawText(cent, x3, y3, paintCircleCentText);
	        canvas.drawText(cent, x4, y4, paintCircleCentText);
			
		}
		
		/**
		 * Places the bitmap's top-left corner at the center line, one bitmap height above the
		 * outer ring, so its bottom edge meets the ring's top; this is the margin
		 * dimensionConfiguration reserves.
		 */
		void drawStartPointer(Canvas canvas) {
			float x = center.x;
			float y = center.y - diametro_semifusa/2 - startPointerBitmap.getHeight();
			
			canvas.drawBitmap(startPointerBitmap, x, y, null);
		}
	
	//Draw Note de seleccion
	void drawSelecteNotas(Canvas canvas, ArrayList<ArcView> selectNotas,Paint paintSelection)
	{
		// Fills each selected arc; a note with a sound and a non-zero icon id also gets its icon
		// decoded and centered on TonePosition, using half the bitmap width for both offsets.
		for(ArcView nota: selectNotas){
	  		
			canvas.save();
	  		canvas.restore();
	  		
	  		canvas.drawPath(nota.arcPath, paintSelection);
	  		
	  		if(nota.toneSound!=null){
	  			if(nota.drawableIconID != 0){
	  				Bitmap myBitmap = BitmapFactory.decodeResource(getResources(), nota.drawableIconID);
	  				
		  			int delta = (myBitmap.getWidth())/2;
		  			
	  				canvas.drawBitmap(myBitmap, nota.TonePosition.x - delta, nota.TonePosition.y - delta, null);
	  			}
	  		}
	  		
	  	}
	}
	/**
	 * Same border-then-fill order as the rings, using the metronome fill color.
	 */
	void drawSilencePointer(Canvas canvas, ArcView nota) {
		if(nota!=null){
	  		canvas.drawPath(nota.arcPath, paintBorder);
	  		canvas.drawPath(nota.arcPath, paintMetronomeSelect);	
		}
		
	}
	
	/**
	 * Rebuilds all seven ring arrays from the configured counts at the current diameters and
	 * center, then marks metronome beats on the outer ring.
	 */
	private void circleInitialization(){
		
		redondas = helper.notasConfiguration(circleConfiguration.cant_redondas, center, diametro_redonda, TempoUnit.REDONDA, REDONDA_PRE_ID);
		 
		blancas = helper.notasConfiguration(circleConfiguration.cant_blancas, center, diametro_blanca, TempoUnit.BLANCA, BLANCA_PRE_ID);
		
		negras = helper.notasConfiguration(circleConfiguration.cant_negras, center, diametro_negra, TempoUnit.NEGRA, NEGRA_PRE_ID);
		
		corcheas = helper.notasConfiguration(circleConfiguration.cant_corcheas, center, diametro_corchea, TempoUnit.CORCHEA, CORCHEA_PRE_ID);
		
		semicorcheas = helper.notasConfiguration(circleConfiguration.cant_semicorcheas, center, diametro_semicorchea, TempoUnit.SEMICORCHEA, SEMICORCHEA_PRE_ID);
		
		fusas = helper.notasConfiguration(circleConfiguration.cant_fusas, center, diametro_fusa, TempoUnit.FUSA, FUSA_PRE_ID);
		
		semifusas = helper.notasConfiguration(circleConfiguration.cant_semifusas, center, diametro_semifusa, TempoUnit.SEMIFUSA, SEMIFUSA_PRE_ID);
		
		//Configura Metronomo con respecto a la figura de la signature
		this.configureMetronome(semifusas);
	}

	/**
	 * Marks every factor-th outer arc as a beat. Example: 32 semifusas and signature_size 4 give
	 * factor 8, so indices 0, 8, 16 and 24 are marked. signature_size must be positive and no
	 * larger than the array length.
	 */
	private void configureMetronome(ArcView[] notas){
		
		int factor = notas.length/circleConfiguration.signature_size;
		for(int i = 0; i < notas.length;i=i+factor){
			notas[i].isMetronome = true;
		}
		
	}
	
	//Gesture Configuration 
	private void setupGestures() {
		// The scale listener consumes pinch events without acting on them; TunerGestureListener is
		// built with a reference to this view.
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		circleGesture = new TunerGestureListener(this);
		_gestures = new GestureDetector(getContext(), circleGesture );
	}
	
	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			
			return true;
		}
	}

	/**
	 * The scale detector sees each event first, but only the gesture detector's result decides
	 * whether the event is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			
			if(isTouchEnable){
				mScaleDetector.onTouchEvent(event);
				return _gestures.onTouchEvent(event);
			}
			
			return false;
	}
	
	/**
	 * Checks the negra, corchea, semicorchea, fusa and semifusa rings in that order, and only the
	 * first whose helper.flingSelectionNotas result is non-null is used. That result is passed to
	 * helper.flingCreationNota with the next longer tempo unit and its diameter, for example
	 * negras give a BLANCA note at the blanca diameter. The listener then gets it, and all
	 * geometry is rebuilt, reassigning every ring array.
	 */
	public void onFling(float px1, float py1, float px2, float py2) {
			
		ArcView nota;
		
		int x1 = (int) px1;
		int y1 = (int) py1;
		int x2 = (int) px2;
		int y2 = (int) py2;
				
		ArcView[] flingNotas;
		
		if(helper.flingSelectionNotas(negras, x1, y1, x2, y2) != null){
			flingNotas = helper.flingSelectionNotas(negras, x1, y1, x2, y2);
			nota = helper.flingCreationNota(negras.length, flingNotas, center, TempoUnit.BLANCA, diametro_blanca);
			circleListener.onFligNote(nota);
		} else if(helper.flingSelectionNotas(corcheas, x1, y1, x2, y2) != null){
			flingNotas = helper.flingSelectionNotas(corcheas, x1, y1, x2, y2);
			nota = helper.flingCreationNota(corcheas.length, flingNotas, center,TempoUnit.NEGRA, diametro_negra);
			circleListener.onFligNote(nota);
		} else if(helper.flingSelectionNotas(semicorcheas, x1, y1, x2, y2) != null){
			flingNotas = helper.flingSelectionNotas(semicorcheas, x1, y1, x2, y2);
			nota = helper.flingCreationNota(semicorcheas.length, flingNotas, center, TempoUnit.CORCHEA, diametro_corchea);
			circleListener.onFligNote(nota);
		} else if(helper.flingSelectionNotas(fusas, x1, y1, x2, y2) != null){
			flingNotas = helper.flingSelectionNotas(fusas, x1, y1, x2, y2);
			nota = helper.flingCreationNota(fusas.length, flingNotas, center, TempoUnit.SEMICORCHEA, diametro_semicorchea);
			circleListener.onFligNote(nota);
		} else if(helper.flingSelectionNotas(semifusas, x1, y1, x2, y2) != null){
			flingNotas = helper.flingSelectionNotas(semifusas, x1, y1, x2, y2);
			nota = helper.flingCreationNota(semifusas.length, flingNotas, center, TempoUnit.FUSA, diametro_fusa);
			circleListener.onFligNote(nota);
		}
		
		this.dimensionConfiguration(zoom);
		this.configureSelectNotasDiameter();
		this.circleInitialization();
		
	}
	

	public void onTap(float x, float y) {
		
		// Hit-tests all seven rings, then reports only the innermost hit, redonda first; with no
		// hit the listener is not called.
		ArcView selectNotaSemifusa = helper.getSelectedElement(semifusas, _offsetx, _offsety, x, y);
		ArcView selectNotaFusa = helper.getSelectedElement(fusas, _offsetx, _offsety, x, y);
		ArcView selectNotaSemiCorchea = helper.getSelectedElement(semicorcheas, _offsetx, _offsety, x, y);
		ArcView selectNotaCorchea = helper.getSelectedElement(corcheas, _offsetx, _offsety, x, y);
		ArcView selectNotaNegra = helper.getSelectedElement(negras, _offsetx, _offsety, x, y);
		ArcView selectNotaBlanca = helper.getSelectedElement(blancas, _offsetx, _offsety, x, y);
		ArcView selectNotaRedonda = helper.getSelectedElement(redondas, _offsetx, _offsety, x, y);
			
		if(selectNotaRedonda!=null){
			
			circleListener.onSelectNote(selectNotaRedonda);
			
		} else if(selectNotaBlanca!=null){
			
			circleListener.onSelectNote(selectNotaBlanca);
			
		} else if(selectNotaNegra!=null){
			
			circleListener.onSelectNote(selectNotaNegra);
			
		} else if(selectNotaCorchea!=null){
			
			circleListener.onSelectNote(selectNotaCorchea);
		
		} else if(selectNotaSemiCorchea!=null){
			
			circleListener.onSelectNote(selectNotaSemiCorchea);
			
		} else if(selectNotaFusa!=null){
			
			circleListener.onSelectNote(selectNotaFusa);
		
		} else if(selectNotaSemifusa!=null){
			
			circleListener.onSelectNote(selectNotaSemifusa);
			
		} 
		
	}

	// agregar nota por seleccion
	public void selecNote(ArcView note) {
		// Selection changes go through the helper; none of these three methods invalidates the
		// view.
		helper.addSelectNota(this.selectNotas, note);
		
	}

	public void updateNote(ArcView note) {
		helper.addAccenttNota(selectNotas, note);
	}

	public boolean existNote(ArcView note){
		return helper.existNota(selectNotas, note);
	}

	
	
	/**
	 * Uses only the current point of the move; it reports the innermost ring hit, like onTap, and
	 * records its id in notaString, or "none" when nothing is hit.
	 */
	public void onMove(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		float x = e2.getX();

		float y = e2.getY();

		ArcView semifusa = helper.getSelectedElement(semifusas, _offsetx, _offsety, x, y);
		ArcView fusa = helper.getSelectedElement(fusas, _offsetx, _offsety, x, y);
		ArcView semicorchea = helper.getSelectedElement(semicorcheas, _offsetx, _offsety, x, y);
		ArcView corchea = helper.getSelectedElement(corcheas, _offsetx, _offsety, x, y);
		ArcView negra = helper.getSelectedElement(negras, _offsetx, _offsety, x, y);
		ArcView blanca = helper.getSelectedElement(blancas, _offsetx, _offsety, x, y);
		ArcView redonda = helper.getSelectedElement(redondas, _offsetx, _offsety, x, y);	 
		
		if(redonda !=null){
			notaString = redonda.id;
			circleListener.onMoveNote(redonda);
		} else if(blanca !=null){
			notaString = blanca.id;
			circleListener.onMoveNote(blanca);
		} else if(negra !=null){
			notaString = negra.id;
			circleListener.onMoveNote(negra);
		} else if(corchea !=null){
			notaString = corchea.id;
			circleListener.onMoveNote(corchea);
		} else if(semicorchea !=null){
			notaString = semicorchea.id;
			circleListener.onMoveNote(semicorchea);
		} else if(fusa !=null){
			notaString = fusa.id;
			circleListener.onMoveNote(fusa);
		} else if(semifusa !=null){
			notaString = semifusa.id;
			circleListener.onMoveNote(semifusa);
		} else {
			notaString = "none";
		} 
	}

	/**
	 * Doubles the ring size and moves the center to a view corner so one quarter fills the view.
	 * The second assignment keeps the y set by the first, so UP_LEFT_SIDE ends at (_width,
	 * _height), DOWN_RIGTH_SIDE at (0, 0), UP_RIGHT_SIDE at (0, _height) and DOWN_LEFT_SIDE at
	 * (_width, 0). A later onMeasure resets the zoom.
	 */
	public void zoomQuarterCirlce(ZoomQuarter zone) {
		
		switch (zone) {

		case UP_LEFT_SIDE:
			zoom = 2;
			center = new PointF(center.x, this._height);
			center = new PointF(this._width, center.y);
			break;
			
		case DOWN_RIGTH_SIDE:
			zoom = 2;
			center = new PointF(center.x, 0);
			center = new PointF(0, center.y);
			break;
			
		case UP_RIGHT_SIDE:
			zoom = 2;
			center = new PointF(center.x, this._height);
			center = new PointF(0, center.y);
			break;
			
		case DOWN_LEFT_SIDE:
			zoom = 2;
			center = new PointF(center.x, 0);
			center = new PointF(this._width, center.y);
			break;
			
		case CENTER:
			zoom = 1;
			center = new PointF(_width/2,_height/2);
			break;
			
		}
		
		dimensionConfiguration(zoom);
		this.configureSelectNotasDiameter();
		this.circleInitialization();		
		invalidate();
	}

	
	/**
	 * Starts a new selection list, dropping earlier selections, and fills it with every arc of the
	 * chosen ring; it does not invalidate.
	 */
	public void selectAllNotes(TempoUnit type,NoteSound sound, int drawableIcon) {
		
		selectNotas = new ArrayList<ArcView>();
		
		switch (type) {
		case SEMIFUSA:		
			selectAll(semifusas, sound, drawableIcon);
			break;
			
		case FUSA:
			selectAll(fusas, sound, drawableIcon);
			break;
			
		case SEMICORCHEA:
			selectAll(semicorcheas, sound, drawableIcon);
			break;
			
		case CORCHEA: 	
			selectAll(corcheas, sound, drawableIcon);
	        break;
	        
	    case NEGRA: 	
	    	selectAll(negras, sound, drawableIcon);
	        break;
	        
	    case BLANCA: 	
	    	selectAll(blancas, sound, drawableIcon);
	        break;
	        
	    case REDONDA: 	
	    	selectAll(redondas, sound, drawableIcon);
	        break;
	       
		}
	}
	
	/**
	 * Writes sound and icon onto the ring's own arc objects, so the selected notes and the drawn
	 * ring share them.
	 */
	private void selectAll(ArcView[] notas, NoteSound sound, int drawableIcon){
		
		for(ArcView nota: notas){
			nota.toneSound = sound;
			nota.drawableIconID = drawableIcon;
			this.selectNotas.add(nota);
		}
	}
	
	//Listener
	public void setCircleListener(TunerListener _circleListener) {
		// Must be set before any tap, move or fling hits a note, since those handlers call it
		// without a null check.
		this.circleListener = _circleListener;
	}

}
