/*
 * Builds and holds the math app's drawing resources on top of BaseGraphicsConstants: animated
 * gradient shader sets, paints, title-screen bitmaps, and the rectangles for the title, sound,
 * info and lock icons. initGraphics must run first. It builds the shaders that createPaints gives
 * to its paints, and it creates the helper objects that createPaints, GenerateScaledImages and
 * both release methods call into. GenerateScaledImages rebuilds bitmaps and positions only when
 * the game size changes, then passes the computed field rectangle on to the layout and calculator
 * helpers. After releasePaints or releaseScaledBitmaps, drawing fails on null or recycled objects
 * until the matching create step runs again.
 */
package com.qualedex.math;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.Log;

import com.qualedex.game.BaseGraphicsConstants;
import com.qualedex.game.BigStar;
import com.qualedex.math.layout.AufgabengruppeLayout;
import com.qualedex.math.layout.AufgabenkategorieLayout;
import com.qualedex.math.layout.AufgabenlisteLayout;
import com.qualedex.math.layout.LayoutGraphicsConstants;
import com.qualedex.math.layout.Layouter;
import com.qualedex.math.layout.LevelSelectGraphicsConstants;
import com.qualedex.math.layout.TaskGraphicsConstants;

public class GraphicsConstants extends BaseGraphicsConstants
{
	static final int SHADER_COUNT = 40;
	/**
	 * Derived from the base values: 160 rainbow frames and a rainbow duration of 9600, which is
	 * eight times 1200.
	 */
	static final int RAINBOW_SHADER_COUNT = SHADER_COUNT * 4;
	static final int SHADER_DURATION = 1200;
	static final int RAINBOW_SHADER_DURATION = SHADER_DURATION * 8;
	Bitmap titleBitmap;
	Bitmap titleBackgroundBitmap;
	Bitmap questionmarkBitmap;
	Bitmap soundOnBitmap;
	Bitmap soundOffBitmap;
	Bitmap lockBitmap;
	public Rect title;
	public Rect sound;
	public Rect info;
	public Rect bigInfo;
	public Rect lockTarget;
	public Rect lockSource;
	public int soundX;
	public int soundY;
	public int questionmarkX;
	public int questionmarkY;
	public Paint borderPaint;
	public Paint panelPaint;
	public Paint lockPaint;
	public Paint cursorPaint;
	public Paint basicTextPaint;
	public Shader[] rainbowTextShader;
	public Shader[] yellowTextShader;
	public Shader[] blueTextShader;
	public Shader[] redTextShader;
	public Shader[] greenTextShader;
	public Shader[] textShader;
	public Shader[] borderShader;
	public Shader panelShaderBlue;
	public Shader panelShaderGreen;
	public Shader panelShaderRed;
	public Shader panelShaderOrange;
	public Shader panelShaderWhite;
	public Shader panelShaderGrey;
	public int currentRainbowShaderCount = 0;
	public int currentShaderCount = 0;
	public Layouter layouter;
	public LevelSelectGraphicsConstants LSGc;
	public LayoutGraphicsConstants layoutGc;
	public TaskGraphicsConstants taskGc;
	public Calculator calculator;
	public  AufgabenlisteLayout aufgabenlistelayout;
	public  AufgabengruppeLayout aufgabengruppelayout;
	public  AufgabenkategorieLayout aufgabenkategorielayout;
	public Cursor cursor;
	public int headingTextSize;	
	Rect rect1;
	Rect rect2;
	public int gameWidth;
	public int gameHeight;
	public Context context;
	/**
	 * Recomputed from the current game size on every size change in GenerateScaledImages.
	 */
	private float aspectRatio;
	private final float sourceAspectRatio = 1.7777778f;
	private final boolean aspectRatioIsDynamic = true;
	public Paint.FontMetrics basicTextFontMetrics;
	/**
	 * The area the title screen is laid out in, set by GenerateScaledImages; it stays 0 until that
	 * runs with a positive size.
	 */
	public int fieldWidth=0;
	public int fieldHeight=0;
	public int fieldXOffset=0;
	public int fieldYOffset=0;
	public int currentCursorStrokeWidth;
	private MathCoach app;
	public final Typeface FONT_NORMAL = Typeface.create("sans-serif", Typeface.NORMAL);
	public final Typeface FONT_BOLD = Typeface.create("sans-serif", Typeface.BOLD);
	public final Typeface FONT_MONOSPACE = Typeface.create("monospace", Typeface.NORMAL);
	
	BigStar bigStar;

	/**
	 * Only stores the app. Shaders, paints and bitmaps stay null until initGraphics, createPaints
	 * and GenerateScaledImages run.
	 */
	public GraphicsConstants(MathCoach app)
	{
		this.app = app;
	}

	/**
	 * Each animated set shifts one diagonal gradient of length padding*20 per frame. The start x
	 * advances by 4*padding*20/40 per frame, so the 40 frames move it 4*padding*20 along x.
	 * Projected on the diagonal, that distance equals one full MIRROR period (twice the gradient
	 * length), so the frames loop without a jump. All values come from padding at call time, and
	 * the shaders are rebuilt only when initGraphics runs.
	 */
	private void createShaders()
	{
		textShader = new Shader[SHADER_COUNT];
		for (int i = 0; i < SHADER_COUNT; i++)
		{
			// The offset is integer math, evaluated left to right. With padding 5 it is i*10, so
			// frame 39 runs from (390,0) to (490,100).
			textShader[i] = new LinearGradient(i * 4 * padding * 20 / SHADER_COUNT, 
					0, 
					i * 4 * padding * 20 / SHADER_COUNT + padding * 20, 
					padding * 20, 
					Color.argb(255, 100, 130, 255), 
					Color.argb(255, 70, 100, 205), 
					Shader.TileMode.MIRROR);
		}
		borderShader = new Shader[SHADER_COUNT];
		for (int i = 0; i < SHADER_COUNT; i++)
		{
			borderShader[i] = new LinearGradient(i * 4 * padding * 20 / SHADER_COUNT, 
					0, 
					i * 4 * padding * 20 / SHADER_COUNT + padding * 20, 
					padding * 20, 
					Color.WHITE, 
					Color.GRAY, 
					Shader.TileMode.MIRROR);
		}
		yellowTextShader = new Shader[SHADER_COUNT];
		for (int i = 0; i < SHADER_COUNT; i++)
		{
			yellowTextShader[i] = new LinearGradient(i * 4 * padding * 20 / SHADER_COUNT, 
					0, 
					i * 4 * padding * 20 / SHADER_COUNT + padding * 20, 
					padding * 20, 
					Color.argb(255, 255, 255, 50), 
					Color.argb(255, 255, 255, 150), 
					Shader.TileMode.MIRROR);
		}
		blueTextShader = new Shader[SHADER_COUNT];
		for (int i = 0; i < SHADER_COUNT; i++)
		{
			blueTextShader[i] = new LinearGradient(i * 4 * padding * 20 / SHADER_COUNT, 
					0, 
					i * 4 * padding * 20 / SHADER_COUNT + padding * 20, 
					padding * 20, 
					Color.argb(255, 20, 20, 255), 
					Color.argb(255, 50, 50, 255), 
					Shader.TileMode.MIRROR);
		}
		redTextShader = new Shader[SHADER_COUNT];
		for (int i = 0; i < SHADER_COUNT; i++)
		{
			redTextShader[i] = new LinearGradient(i * 4 * padding * 20 / SHADER_COUNT, 
					0, 
					i * 4 * padding * 20 / SHADER_COUNT + padding * 20, 
					padding * 20, 
					Color.argb(255, 230, 20, 20), 
					Color.argb(255, 255, 100, 50), 
					Shader.TileMode.MIRROR);
		}
		greenTextShader = new Shader[SHADER_COUNT];
		for (int i = 0; i < SHADER_COUNT; i++)
		{
			greenTextShader[i] = new LinearGradient(i * 4 * padding * 20 / SHADER_COUNT, 
					0, 
					i * 4 * padding * 20 / SHADER_COUNT + padding * 20, 
					padding * 20, 
					Color.argb(255, 20, 230, 20), 
					Color.argb(255, 100, 255, 50), 
					Shader.TileMode.MIRROR);
		}
		rainbowTextShader = new Shader[RAINBOW_SHADER_COUNT];
		for (int i = 0; i < RAINBOW_SHADER_COUNT; i++)
		{
			// Seven colors with null positions are spread evenly along the gradient. With padding
			// 5 the step is i*25, and each gradient spans 1000 px in x and 100 in y.
			rainbowTextShader[i] = new LinearGradient(i * 4 * padding * 200 / RAINBOW_SHADER_COUNT, 
					0, 
					i * 4 * padding * 200 / RAINBOW_SHADER_COUNT + padding * 200, 
					padding * 20, 
					new int[] {Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN},
					null, 
					Shader.TileMode.MIRROR);
		}
		// The panel shaders are single static gradients, one padding*20 diagonal repeated by
		// MIRROR, not animated sets.
		panelShaderBlue = new LinearGradient(0, 
				0, 
				padding * 20, 
				padding * 20, 
				Color.argb(255, 50, 50, 255), 
				Color.argb(255, 20, 20, 155), 
				Shader.TileMode.MIRROR);
		panelShaderGreen = new LinearGradient(0, 
				0, 
				padding * 20, 
				padding * 20, 
				Color.argb(255, 50, 255, 50), 
				Color.argb(255, 20, 155, 20), 
				Shader.TileMode.MIRROR);
		panelShaderRed = new LinearGradient(0, 
				0, 
				padding * 20, 
				padding * 20, 
				Color.argb(255, 255, 50, 50), 
				Color.argb(255, 155, 20, 20), 
				Shader.TileMode.MIRROR);
		panelShaderOrange = new LinearGradient(0, 
				0, 
				padding * 20, 
				padding * 20, 
				Color.argb(255, 255, 125, 50), 
				Color.argb(255, 155, 75, 20), 
				Shader.TileMode.MIRROR);
		panelShaderWhite = new LinearGradient(0, 
				0, 
				padding * 20, 
				padding * 20, 
				Color.WHITE, 
				Color.LTGRAY, 
				Shader.TileMode.MIRROR);
		panelShaderGrey = new LinearGradient(0, 
				0, 
				padding * 20, 
				padding * 20, 
				Color.GRAY, 
				Color.LTGRAY, 
				Shader.TileMode.MIRROR);
	}

	@Override
	public void initGraphics()
	{
		super.initGraphics();
		
		// Must follow the base setup, because the shaders read padding. Must precede createPaints,
		// which reads yellowTextShader[0] and panelShaderBlue.
		createShaders();

		// Each helper that receives this shares this object's shaders, paints and geometry.
		cursor = new Cursor(this);
		layouter = new Layouter();
		LSGc = new LevelSelectGraphicsConstants();
		layoutGc = new LayoutGraphicsConstants(this);
		taskGc = new TaskGraphicsConstants(this);
		calculator = new Calculator(app);
		aufgabenlistelayout = new AufgabenlisteLayout(this);
		aufgabengruppelayout = new AufgabengruppeLayout(this);
		aufgabenkategorielayout = new AufgabenkategorieLayout(this);
	}

	@Override
	public void createPaints()
	{
		super.createPaints();

		basicTextPaint = new Paint();
		// Fills and text stay aliased. Only cursorPaint below turns antialiasing on for its thick
		// stroke.
		basicTextPaint.setAntiAlias(false);
		basicTextPaint.setDither(true);
		basicTextPaint.setFilterBitmap(true);
		
		borderPaint = new Paint();
		borderPaint.setAntiAlias(false);
		borderPaint.setDither(true);
		borderPaint.setFilterBitmap(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(padding);
		
		panelPaint = new Paint();
		panelPaint.setAntiAlias(false);
		panelPaint.setDither(true);
		panelPaint.setFilterBitmap(true);
		panelPaint.setShader(panelShaderBlue);
		
		lockPaint = new Paint();
		lockPaint.setAntiAlias(false);
		lockPaint.setDither(true);
		lockPaint.setFilterBitmap(true);
		lockPaint.setShader(panelShaderBlue);
		// Set after setShader, so the alpha of 200 out of 255 makes the shaded lock overlay partly
		// transparent.
		lockPaint.setAlpha(200);
		
		cursorPaint = new Paint();
		cursorPaint.setAntiAlias(true);
		cursorPaint.setDither(true);
		cursorPaint.setFilterBitmap(true);
		// Uses only the first yellow frame; nothing in this class steps the cursor through the
		// set.
		cursorPaint.setShader(yellowTextShader[0]);
		cursorPaint.setAlpha(200);
		cursorPaint.setStyle(Paint.Style.STROKE);
		// An Android stroke straddles the rectangle edge, so the cursor reaches padding px outside
		// and inside the area.
		cursorPaint.setStrokeWidth(padding * 2);

		// These helpers are created in initGraphics, so calling this before initGraphics throws.
		LSGc.createPaints(this);
		layoutGc.createPaints(this);
		calculator.createPaints(this);
	}

	@Override
	public void releasePaints()
	{
		super.releasePaints();
		
		// Paints are dropped, not reset. Any draw call before the next createPaints throws on
		// null.
		basicTextPaint = null;
		borderPaint = null;
		panelPaint = null;
		lockPaint = null;
		cursorPaint = null;

		LSGc.releasePaints();
		layoutGc.releasePaints();
		calculator.releasePaints();
	}


	/**
	 * Synchronized on this object. rect1 and rect2 are allocated once and reused on every call,
	 * and the whole background is stretched to the canvas without keeping its aspect ratio.
	 */
	synchronized public void drawTitleBackgroundBitmap(Canvas canvas)
	{
		// Requires titleBackgroundBitmap from GenerateScaledImages; it is null after
		// releaseScaledBitmaps.
		if(rect1 == null) rect1 = new Rect();
		if(rect2 == null) rect2 = new Rect();
		
		rect1.set(0, 0, titleBackgroundBitmap.getWidth(), titleBackgroundBitmap.getHeight());
		rect2.set(0, 0, canvas.getWidth(), canvas.getHeight());

		canvas.drawBitmap(titleBackgroundBitmap, rect1, rect2, cPaint);
	}
	
	public void drawCursor(Canvas canvas, Rect area)
	{
		canvas.drawRect(area, cursorPaint);
	}
	
	/**
	 * Fits the lock into the largest square centered in area. lockSource must already be set by
	 * GenerateScaledImages.
	 */
	public void drawLock(Canvas canvas, Rect area)
	{
		if(lockTarget == null) lockTarget = new Rect();
		
		// Example: a 60x100 area at (0,0) gives the square (0,20)-(60,80), and a 100x60 area gives
		// (20,0)-(80,60). Odd differences are truncated by integer division.
		if(area.width() < area.height()){
			lockTarget.set(area.left, area.top + (area.height() - area.width())/2,
					area.left + area.width(), area.top +  (area.height() - area.width())/2 + area.width());
		}else{
			lockTarget.set(area.left + (area.width() - area.height())/2, area.top ,
					area.left +  (area.width() - area.height())/2 + area.height(), area.top + area.height());
		}
		
		canvas.drawBitmap(lockBitmap, lockSource, lockTarget, lockPaint);
	}
	
	public void triggerStars()
	{
		// Needs MAX_STARS entries in stars. Each star starts at a random point in the middle 40%
		// x 20% of taskDisplay. Even i ends on the left edge and odd i on the right edge, inside
		// one of five horizontal bands (i / 2). nextInt throws if a bound rounds to 0, so
		// taskDisplay must be at least about 2 px wide and 3 px high.
		for (int i = 0; i < GameConstants.MAX_STARS; i++)
		{
			// Example with taskDisplay 500x300 at (100,0): start x is 250 plus nextInt(200), and
			// start y is 120 plus nextInt(60). For i = 7 the end is x = 600 in band 3, y from 180
			// to 239. Any i of 10 or more ends below taskDisplay.
			stars[i].init(
					taskGc.taskDisplay.left + Math.round(taskGc.taskDisplay.width()/2f - taskGc.taskDisplay.width()*0.20f) + random.nextInt(Math.round(taskGc.taskDisplay.width()*0.4f)), 
					taskGc.taskDisplay.top + Math.round(taskGc.taskDisplay.height()/2f - taskGc.taskDisplay.height()*0.10f) + random.nextInt(Math.round(taskGc.taskDisplay.height()*0.2f)), 
					0, 
					taskGc.taskDisplay.left + (i%2)*(taskGc.taskDisplay.width()),
					Math.round(taskGc.taskDisplay.top + (i/2) * (taskGc.taskDisplay.height()/5f)
							+ random.nextInt(Math.round(taskGc.taskDisplay.height()/5f))),
					0, 
					500L);
		}

		if(GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME, "Stars triggered");
	}
	
	@Override
	public void GenerateScaledImages(int gameWidth, int gameHeight, Context context)
	{
		// Stored even when the size is invalid or unchanged.
		this.context = context;
		
		// A zero or negative size leaves every image and position as it was.
		if (gameWidth > 0 && gameHeight > 0)
		{
			// Compared with old_width and old_height from the base class; an unchanged size skips
			// all the work below.
			if (gameWidth != old_width || gameHeight != old_height)
			{
				aspectRatio = gameWidth / (float) gameHeight;
				
				super.GenerateScaledImages(gameWidth, gameHeight, context);

				if(portrait_mode){
					titleBackgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_vertical );
				}else{
					titleBackgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background );
				}
				
				this.gameWidth = gameWidth;
				this.gameHeight = gameHeight;

				// aspectRatio is gameWidth/gameHeight, so either branch gives a field the size of
				// the game area at offset 0. For example, 1920x1080 yields a 1920x1080 field at
				// (0,0). The first branch is taken when width exceeds height.
				if (gameWidth * aspectRatio > gameHeight)
				{
					fieldWidth = Math.round(gameHeight * aspectRatio);
					fieldXOffset = (this.gameWidth - fieldWidth)/2;
					fieldHeight = this.gameHeight;
					fieldYOffset = 0;
				}
				else
				{
					fieldHeight = Math.round(gameWidth / aspectRatio);
					fieldYOffset = (this.gameHeight - fieldHeight)/2;
					fieldWidth = this.gameWidth;
					fieldXOffset = 0;
				}
				
				// For example, a field height of 1080 gives 216.
				headingTextSize = fieldHeight/5;
				
				Bitmap src = BitmapFactory.decodeResource(context.getResources(), R.drawable.title,  bitmapOptions );
				float scaledWidthHeight = src.getWidth() / (float)src.getHeight();
				// The title fits within 90% of the field and keeps its own ratio. On a 1920x1080
				// field a 2.5 ratio source is width-limited: 1728x691.
				if(scaledWidthHeight > aspectRatio){
					titleBitmap = Bitmap.createScaledBitmap(src, Math.round(fieldWidth*0.90f), Math.round(fieldWidth*0.90f/scaledWidthHeight), true);
				}else{
					titleBitmap = Bitmap.createScaledBitmap(src, Math.round(fieldHeight*0.90f*scaledWidthHeight), Math.round(fieldHeight*0.90f), true);
				}
				// createScaledBitmap may return its input when the size already matches, so the
				// source is recycled only if a new bitmap was made.
				if(src != titleBitmap)
					src.recycle();
				src = null;
				plusPercent();

				
				// The question mark is iconWidth wide and iconHeight high. In landscape the width
				// is 20% of the space left beside the title. For example, 1920 - 1728 = 192 gives
				// 38, and the height follows the source's ratio. A width of 0 makes
				// createScaledBitmap throw.
				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.questionmark_blue,  bitmapOptions );
				int iconHeight = 0;
				int iconWidth = 0;
				// In portrait the height is 10% of the field height; a 1920-high field gives 192,
				// and the width follows the source's ratio.
				if(portrait_mode){
					iconHeight = Math.round(fieldHeight*0.1f);
					iconWidth = Math.round(fieldHeight*0.1f * src.getWidth()/src.getHeight());
				}else{
					iconWidth = Math.round((fieldWidth - titleBitmap.getWidth())*0.2f);
					iconHeight = Math.round((float)iconWidth * src.getHeight()/src.getWidth());
				}
				questionmarkBitmap = Bitmap.createScaledBitmap(src, iconWidth, iconHeight, true);
				if(src != questionmarkBitmap)
					src.recycle();
				src = null;
				plusPercent();

				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_on_blue,  bitmapOptions );
				// The sound icons are square, iconHeight on a side, so they match the question
				// mark's height.
				soundOnBitmap = Bitmap.createScaledBitmap(src, iconHeight, iconHeight, true);
				if(src != soundOnBitmap)
					src.recycle();
				src = null;
				plusPercent();

				src = BitmapFactory.decodeResource(context.getResources(), R.drawable.sound_off_blue,  bitmapOptions );
				soundOffBitmap = Bitmap.createScaledBitmap(src, iconHeight, iconHeight, true);
				if(src != soundOffBitmap)
					src.recycle();
				src = null;
				plusPercent();
				
				// In portrait both icons sit so their bottom is at 90% of the field height. Sound
				// aligns with the title's left edge, and the question mark aligns with its right
				// edge.
				if(portrait_mode){
					soundX = fieldXOffset + (fieldWidth - titleBitmap.getWidth())/2;
					soundY = fieldYOffset + Math.round(fieldHeight*0.9f) - iconHeight;
					questionmarkX = fieldXOffset + (fieldWidth - titleBitmap.getWidth())/2 + titleBitmap.getWidth() - questionmarkBitmap.getWidth();
					questionmarkY = soundY;
				}else{
					// In landscape each icon is centered in the margin beside the title. With a 96
					// px margin and a square 38 px icon, soundX is 29, questionmarkX is 1853 and
					// soundY is 521.
					soundX = fieldXOffset + ((fieldWidth - titleBitmap.getWidth())/2 - iconHeight)/2;
					soundY = fieldYOffset + (fieldHeight - iconHeight)/2;
					questionmarkX = fieldXOffset + (fieldWidth - titleBitmap.getWidth())/2 + titleBitmap.getWidth() + ((fieldWidth - titleBitmap.getWidth())/2 - iconWidth)/2;
					questionmarkY = soundY;
				}
				sound = new Rect(soundX, soundY, soundX + soundOnBitmap.getWidth(), soundY + soundOnBitmap.getHeight());
				info = new Rect(questionmarkX, questionmarkY, questionmarkX + questionmarkBitmap.getWidth(), questionmarkY + questionmarkBitmap.getHeight());
				// Same height as info and centered on it, extended by one info width on each side,
				// so it is three times as wide.
				bigInfo = new Rect(info.left - info.width(), info.top, info.right + info.width(), info.bottom);
				
				// Kept at decoded size. drawLock scales it at draw time from lockSource into
				// lockTarget.
				lockBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lock,  bitmapOptions );
				lockSource = new Rect(0,0,lockBitmap.getWidth(), lockBitmap.getHeight());
				
				
				// The helpers get the field geometry, not the full game size. They exist only
				// after initGraphics.
				layoutGc.GenerateScaledImages(fieldWidth, fieldHeight, fieldXOffset, fieldYOffset, portrait_mode);
				calculator.GenerateScaledImages(fieldWidth, fieldHeight, fieldXOffset, fieldYOffset, portrait_mode);

				
				if(portrait_mode){
					// For example, a field height of 1080 in landscape gives stars of 864 and
					// panels of 108.
					GenerateStars(Math.round(fieldWidth*0.80f), context);
				}else{
					GenerateStars(Math.round(fieldHeight*0.80f), context);
				}
				// Rebuilt on each size change from the whole game size, not the field.
				bigStar = new BigStar(this);
				bigStar.init(this.gameWidth, this.gameHeight);

				if(portrait_mode){
					GeneratePanels(Math.round(fieldWidth*0.10f), context);
				}else{
					GeneratePanels(Math.round(fieldHeight*0.10f), context);
				}
				
				// Horizontally centered. In landscape it is also centered vertically, for example
				// (1080-691)/2 = 194. In portrait it sits a quarter of the free height down.
				if(portrait_mode){
					title = new Rect(fieldXOffset + (fieldWidth - titleBitmap.getWidth())/2, 
							fieldYOffset + (fieldHeight - titleBitmap.getHeight())/4,
							fieldXOffset + (fieldWidth - titleBitmap.getWidth())/2 + titleBitmap.getWidth(), 
							fieldYOffset + (fieldHeight - titleBitmap.getHeight())/4 + titleBitmap.getHeight());
				}else{
					title = new Rect(fieldXOffset + (fieldWidth - titleBitmap.getWidth())/2, 
							fieldYOffset + (fieldHeight - titleBitmap.getHeight())/2,
							fieldXOffset + (fieldWidth - titleBitmap.getWidth())/2 + titleBitmap.getWidth(), 
							fieldYOffset + (fieldHeight - titleBitmap.getHeight())/2 + titleBitmap.getHeight());
				}
				
				// Set only after every step above has finished, so an exception earlier leaves
				// this flag unchanged.
				imagesCreated = true;
			}
		}
	}

	@Override
	public void releaseScaledBitmaps()
	{
		super.releaseScaledBitmaps();
		
		// Each bitmap is null-checked, so calling this before generation or twice in a row skips
		// the missing ones. The computed rectangles are kept.
		if(titleBitmap != null) titleBitmap.recycle();
		titleBitmap = null;
		if(titleBackgroundBitmap != null) titleBackgroundBitmap.recycle();
		titleBackgroundBitmap = null;
		if(soundOnBitmap != null) soundOnBitmap.recycle();
		soundOnBitmap = null;
		if(soundOffBitmap != null) soundOffBitmap.recycle();
		soundOffBitmap = null;
		if(questionmarkBitmap != null) questionmarkBitmap.recycle();
		questionmarkBitmap = null;
		if(lockBitmap != null) lockBitmap.recycle();
		lockBitmap = null;
		
		// These helpers must exist, so initGraphics must have run before this call.
		layoutGc.releaseScaledBitmaps();
		calculator.releaseScaledBitmaps();
		
		// Only a hint to the VM to collect the released bitmaps now.
		System.gc();
	}
}
