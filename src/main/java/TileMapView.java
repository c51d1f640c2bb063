/*
 * Loads a tile map from a resource, keeps the camera position in static fields, and queues the
 * backdrop, tiles and level decorations with Renderer each frame. loadLevel frees the previous
 * map, reads the new one through loadMap, loads its tile images, places the camera and fills
 * per-map object and sprite tables. Drawing and every tile query read tiles, mapSize and the tile
 * sizes, so loadLevel must run before them. The follow and shake methods move the camera and keep
 * it inside the map. The is... queries turn a pixel position into a tile byte through tileAt and
 * test bits of that tile's flag word in tileTypes.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

 public final class TileMapView
 {

	 /**
	  * Camera and view sizes are static, so every instance shares them; the constructor and
	  * loadMap overwrite them for all instances.
	  */
	 static int cameraX;
	 static int cameraY;

 	static int viewWidth;
 	static int viewHeight;
 	/**
 	 * Map size in tiles: index 0 is the column count and index 1 is the row count. Tiles are
 	 * stored column by column.
 	 */
 	static int mapSize[] = new int[2];
 	static byte tileWidth;
 	static byte tileHeight;
 	byte tiles[];

 	String tileNames[];
 	short tileTypes[];


 	short sprites[][];

 	byte mapId;
 	Game engine;
 	short triggers[][];
 	int objects[][];

 	byte layer;

 	final static int ZERO     = 0;

 	public static final byte KIND_0 = 0;
 	public static final byte KIND_1 = 1;
 	public static final byte KIND_2 = 2;
 	public static final byte KIND_3 = 3;
 	public static final byte KIND_4 = 4;
 	public static final byte KIND_5 = 5;

 	int hitY   			= 0;
 	short hitX;
 	short hitWidth;
 	short hitHeight;
 	int pendingA    = 0;
 	int pendingB   		= 0;
 	byte hitIndex 				= 0;

 	static int bgScroll       	= 0;
 	int offsetX = 45;
 	int offsetY;

 	int layerX = 240;

 	static byte shakeFrames = 0;

 	boolean clamped;
 	boolean clampDone;
 	int clampX;

 	boolean active = true;


	 public static final byte KIND_10    = 10;

 	public void release() {
 		triggers	= null;
 		tiles = null;
 		sprites		= null;
 		System.gc();
 	}

 	/**
 	 * Sets the shared view size and resets the camera to 0,0 before the engine reference is kept.
 	 */
 	public TileMapView(int screenWidth, int screenHeight, Game gc) {
 		viewWidth 	= screenWidth;
 		viewHeight  = screenHeight;
 		setOrigin(0,0);
 		engine = gc;
 	}

 	public static void setOrigin(int x, int y) {
 		cameraX = x;
 		cameraY = y;
 	}


 	/**
 	 * Order matters: release drops the old arrays first, and loadMap must finish before
 	 * Renderer.loadMapTiles reads tileNames and before the camera is clamped against mapSize.
 	 */
 	public void loadLevel(int type) {
 		mapId  = (byte) type;
 		release();
 		clamped = false;
 		clampDone = false;
 		//Load the correct map
 		loadMap("map" + mapId + ".dat");

 		//Load images used in map
 		Renderer.loadMapTiles(tileNames, 1);

 		// Starts the camera offsetX pixels left of the player, then clamps it into [0, map width
 		// minus view width].
 		cameraX = engine.player.playerX - offsetX;
 		cameraX = (short)Math.max(cameraX, 0);
 		cameraX = (short)Math.min(cameraX, mapSize[0]*tileWidth - viewWidth);

 		// Puts the view at the bottom of the map, assuming 24-pixel rows and a 320-pixel view. For
 		// example, 20 rows give 480 - 320 = 160.
 		cameraY = mapSize[1]*24 - 320;
 		//This level starts at the top
 		if (engine.stage == 13) 
 			cameraY = 0;
 		// Object rows are {x, y, image, leftward speed, last draw argument} and their y values
 		// build on the cameraY just set. Sprite rows are {x, y, image, flip, last draw argument}.
 		// Map ids without a case keep null tables, which the draw methods skip.
 		switch (mapId) {
 		case 0:
 			objects 		= new int[][] {
 					{75, cameraY + 30, 6, 1, 5},
 					{250, cameraY + 50, 7, 1, 5},
 					{130, cameraY + 72, 7, 2, 5},
 					{130, cameraY + viewHeight - 25, 9, 2, 100},
 			};
 			sprites			= new short[][] {
 					{-35, 220, 85, 0, 99},

 					{399, 167, 86, 0, 4},
 			};
 			break;
 		case 1:
 			objects 		= new int[][] {
 					{75, cameraY + 30, 6, 1, 5},
 					{250, cameraY + 50, 7, 1, 5},
 					{130, cameraY + 72, 7, 2, 5},
 			};

 			sprites			= new short[][] {
 					{40, 170, 85, 0, 5},
 					{80, 170, 86, 0, 4},
 					{115, 167, 28, 0, 5},
 					{274, 167, 28, 0, 5},
 					{266, 167, 88, 0, 99},
 					{343, 126, 28, 1, 5},
 					{411, 95, 89, 1, 99},
 					{580, 119, 86, 0, 4},
 					{543, 119, 28, 1, 5},
 					{683, 95, 85, 0, 5},
 					{662, 95, 88, 0, 5},
 					{750, 95, 85, 0, 99},
 					{725, 95, 28, 0, 5},
 					{816, 143, 28, 0, 5},
 					{850, 143, 86, 0, 4},
 					{989, 119, 28, 0, 99},
 					{1086, 95, 86, 0, 4},
 					{1225, 119, 85, 0, 4},
 					{1253, 119, 28, 0, 99},
 					{1260, 119, 85, 0, 5},
 					{1386, 143, 28, 0, 5},
 					{1735, 167, 85, 0, 5},
 			};
 			break;
 		case 11:
 			objects 		= new int[][] {
 					{75, cameraY + 30, 6, 1, 5},
 					{250, cameraY + 50, 7, 1, 5},
 					{130, cameraY + 72, 7, 2, 5},
 			};

 			sprites			= new short[][] {
 					{49, 167, 85, 0, 5},
 					{77, 167, 28, 0, 5},
 					{147, 119, 87, 0, 5},
 					{196, 119, 85, 0, 99},
 					{215, 119, 28, 0, 5},
 					{328, 167, 86, 0, 4},
 					{517, 167, 28, 0, 5},

 					{755, 119, 89, 0, 5},
 					{800, 119, 89, 0, 99},
 					{935, 71, 86, 0, 4},
 					{963, 71, 28, 0, 5},
 					{990, 71, 28, 0, 5},

 					{1138, 143, 88, 0, 5},
 					{1292, 143, 88, 0, 99},
 					{1335, 143, 89, 0, 5},

 					{1520, 167, 85, 0, 5},
 					{1731, 167, 86, 0, 4},
 			};
 			break;
 		}
 	}

 	/**
 	 * Trigger rows hold {x, y, kind, phase, frame counter, repeat count}. Kind 4 rows run a small
 	 * phase machine, and each call draws one frame and may advance the phase.
 	 */
 	public void updateTriggers(short[][] Triggers) {
 		if (Triggers == null)
 			return;
 		int height,
 		width;

 		height	= 0;
 		width  	= 0;

 		byte[] frames 	= null;

 		short[][] animations = new short[][] {
 				{0, 0, 33, 39},
 				{33, 0, 36, 39},
 				{69, 0, 35, 39},
 				{104, 0, 33, 39},
 				{137, 1, 28, 16},
 		};
 		int kind;
 		for (int i = 0; i < Triggers.length; i++) {
 			kind  = Triggers[i][2];
 			switch (kind) {
 			case 4:
 				switch (Triggers[i][3]) {
 				case 0:
 					frames = new byte[] { 0, 1, 2 };
 					Renderer.addImageRegionShorts(27, Triggers[i][0], Triggers[i][1], 
 							animations[Triggers[i][4]%3], 36, (byte) 0, 20);
 					Triggers[i][4]++;
 					break;
 				// Phase 1 draws two frames, then uses up one repeat. It returns to phase 0 while
 				// repeats remain, otherwise it moves on to phase 2.
 				case 1:
 					frames = new byte[] {3,0};
 					Renderer.addImageRegionShorts(27, Triggers[i][0], Triggers[i][1],
 							animations[Triggers[i][4]%2], 36, (byte) 0, 20);
 					if (++Triggers[i][4] >= frames.length) {
 						Triggers[i][5]--;
 						if (Triggers[i][5] <= 0) {
 							Triggers[i][3] = 2;
 						}   else {
 							Triggers[i][3] = 0;
 						}
 					}
 					break;
 				// Phase 2 shifts the row's y by the step table each frame and draws image region
 				// 4. After the counter reaches 8 it sets phase 3.
 				case 2:
 					frames = new byte[] {-20,-30, 40, 40, 40, 40, 40, 40 };
 					Triggers[i][1] += frames[Triggers[i][4]%6];


 					Renderer.addImageRegionShorts(27, Triggers[i][0], Triggers[i][1],
 							animations[4], 36, (byte) 0, 20);

 					if (++Triggers[i][4] >= frames.length) {
 						Triggers[i][3] = 3;
 					}
 					break;	
 				}
 			}
 			// Rows with a positive phase and kind below 2 hurt the player through takeDamage(50,
 			// 20) when the upper half of the player's box overlaps them.
 			if (triggers[i][3] > 0) {
 				if (Triggers[i][2] < 2) {
 					if (Renderer.rectsOverlap(
 							engine.player.playerX, engine.player.playerY, engine.player.playerWidth, engine.player.playerHeight/2, 
 							triggers[i][0], triggers[i][1], height, width)) {
 						engine.player.takeDamage(50, 20);
 					}
 				} 
 			}
 		}
 	}

 	public void processObjects(short[][] objects) {    	
 		if (objects == null)
 			return;

 	}



 	public void tick(short[][] triggers) {}

 	/**
 	 * Tests a 10-pixel strip at the top of the player's box against a 60x17 box at each trigger.
 	 * On the first match it records y minus 14 in hitY and the row in hitIndex.
 	 */
 	public boolean findHit(short[][] triggers)
 	{
 		if (triggers == null) {
 			return false;
 		}

 		for (int i = 0; i < triggers.length; i++) {	
 			if (Renderer.rectsOverlap(engine.player.playerX,
 					engine.player.playerY, engine.player.playerWidth, 10, triggers[i][0], triggers[i][1], 60, 17)) {
 				hitY = (short) (triggers[i][1] - 6 - 8);
 				hitIndex = (byte) i;    			
 				return true;
 			}
 		}

 		return false;
 	}

 	/**
 	 * bgScroll falls by speed each call and wraps by one image width. With width 100 and speed 3,
 	 * once it reaches -102 it becomes -2. Five copies are drawn relative to cameraX.
 	 */
 	public static void drawBackground(int image, int position, int speed, int alpha) {
 		Image current = Renderer.getImage(image);
 		int width 		= current.getWidth();

 		bgScroll -= speed;
 		if (bgScroll <= -width)
 			bgScroll += width;
 		int numTiles = 5;

 		for (int i = 0; i < numTiles; i++) {
 		  Renderer.addImageSprite(image, bgScroll + i*width + cameraX, position, 36 , (byte) 0, alpha);
 		}

 	}

 	public void drawTiles()
 	{

 		int xx, yy;
 		int index;
 		int frame;
 		int col;
 		// Two extra columns and rows cover partly visible tiles at both edges.
 		int numCols		= viewWidth  	/ tileWidth + 2;
 		int numRows 	= viewHeight	/ tileHeight+ 2;
 		// Index of the top-left visible tile in the column-major array. Each later column adds
 		// mapSize[1].
 		int start   	= (cameraX/tileWidth) * mapSize[1]  +  cameraY/tileHeight;

 		for (int x = 0; x < numCols; x++) {
 			col = start + x*mapSize[1];
 			for (int y = col; y < col + numRows; y++) {
 				//do simple culling
 				if (y < tiles.length && y >= 0)
 					if (tiles[y] != -1) {
 						index   = tileIndex(tiles[y]);
 						yy 		= (y / mapSize[1]) * tileHeight;
 						xx		= (y % mapSize[1]) * tileWidth;

 						frame = 0;
 						// The two type bits of the tile byte select frame 0 to 3.
 						switch (tileType(tiles[y])) {
 						case 0: 
 							frame  = 0;
 							break;
 						case 1: 
 							frame  = 1;
 							break;
 						case 2: 
 							frame  = 2;
 							break;
 						case 3: 
 							frame   = 3;
 							break;
 						}

 						Renderer.addImageRegionSprite(Renderer.TILE_BANK_SIZE + index, yy, 
 								xx, 0, 0, tileWidth, tileHeight, 20, (byte)frame, 10);
 					}
 			}
 		}
 	}

 	public void paint(Graphics g) {

 		if (tiles != null)
 			drawTiles();


 		drawScenery(g);
 		// Stages below 6 move objects every frame. In the other branch, objects move only for
 		// stages 11 to 59.
 		if (engine.stage < 6 && engine.stage < 10) {
 			moveObjects();
 			updateTriggers(triggers);
 			drawSprites(sprites);
 		} else {
 			if (engine.stage / 10 < 6) {
 				if (engine.stage > 10)
 					moveObjects();
 			}
 			updateTriggers(triggers);
 			drawSprites(sprites);
 		}

 	}

 	public void moveObjects() {

 		if (objects == null)
 			return;				    		
 		for (int i = 0; i < objects.length; i++) {
 			objects[i][0] -= objects[i][3];
 			// An object that drifts more than two view widths left of the camera reappears two
 			// view widths to its right, so it cycles endlessly.
 			if (objects[i][0] < cameraX - viewWidth*2) {
 				objects[i][0] = cameraX + viewWidth*2;
 			}

 			Renderer.addImageSprite((byte)objects[i][2], objects[i][0], objects[i][1], 36, (byte) 0, objects[i][4]);
 		}
 	}

 	public void drawScenery(Graphics g) {
 		
    g.setColor(0);
 		// Clears a fixed 240x220 area at the camera before the per-map backdrop is queued.
 		g.fillRect(cameraX, cameraY, 240, 220);

 		switch (mapId) {
 		case 2:

 			drawTiledRow(0, cameraY, 10, 5, true);
 			
 			 Renderer.addImageSprite(74, 81, 172, 36, (byte) 0, 5);
 			 Renderer.addImageSprite(64, 150, 172, 36, (byte) 0, 5);
 			 Renderer.addImageSprite(60, 100, 172, 36, (byte) 0, 5);
 			 Renderer.addImageSprite(84, 759, 172, 36, (byte) 0, 5);
 			 
 			 Renderer.addImageSprite(39, 353, 100, 36, (byte) 0, 5);
 			 Renderer.addImageSprite(39, 598, 100, 36, (byte) 0, 5);
 			 
 			 Renderer.addImageSprite(64, 870, 172, 36, (byte) 0, 5);
 			 Renderer.addImageSprite(60, 997, 167, 36, (byte) 0, 5);
 			 
 			break;
 		case 0:
 			drawTiledRow(0, cameraY, 10, 5, true);
 			drawTiledRow(8, cameraY + viewHeight - Renderer.getImage(8).getHeight(), 10, 5, true);


 			Renderer.addImageSprite(92, 7, 224, 36, (byte) 0, 5);
 			Renderer.addImageSprite(92, 115, 224, 36, (byte) 0, 5);
 			Renderer.addImageSprite(16, 38, 224, 36, (byte) 1, 5);
 			Renderer.addImageSprite(16, 84, 224, 36, (byte) 0, 5);
 			Renderer.addImageSprite(17, 72, 279, 36, (byte) 0, 5);
 			break;
 		case 1:
 		case 11:
 			drawTiledRow(1, cameraY, 10, 5, true);
 			break;
 		case 6:
 		case 7:
 		case 8:
 		case 9:
 		case 61:
 		case 71:
 		case 81:
 			drawTiledRow(2, cameraY, 10, 5, true);
 			break;
 		case 3:
 		case 31:
 			Renderer.addImageSprite(3, cameraX, cameraY, 20, (byte) 0, 5);
 			drawTiledRow(5, cameraY + viewHeight - 140, 10, 6, true);
 			break;
 		case 4:      
 		case 5:
 		case 51:
 			Renderer.addImageSprite(4, cameraX, cameraY, 20, (byte) 0, 5);
 			break;
 		}
 	}

 	public void drawSprites(short[][] sprites) {
 		if (sprites == null)
 			return;
 		for (int i = 0; i < sprites.length; i++) {

 			Renderer.addImageSprite(sprites[i][2], sprites[i][0], sprites[i][1] + 3, 36, (byte)sprites[i][3], sprites[i][4]);
 		}

 	}


 	public void applyShake() {
 		if (shakeFrames > 0) {
 			shakeFrames--;
 			// While shake frames remain, cameraY moves 2 pixels up or down depending on frame
 			// parity. The clamp below keeps it inside the map.
 			cameraY = (short) (engine.frameCount%2 == 0 ? cameraY + 2 : cameraY - 2); 			
 		}

 		cameraY =(short) (Math.max(cameraY, 0));
 		cameraY= (short) (Math.min(cameraY, mapSize[1]*tileHeight - viewHeight));
 	}

 	public void drawLayer(byte image, int position, int horiz) {
 		
 		// On every 200th frame, the layer restarts 240 pixels right of the camera and then moves
 		// by horiz on each call.
 		if (engine.frameCount%200 == 0 && engine.frameCount >= 20) {
 			layerX = 240 + cameraX;
 		}

 		layerX += horiz;
 		Renderer.addImageSprite(image, layerX, position, 36, (byte)0, 25);

 	}

 	public boolean checkCell(int x, int y) {
 		if (triggers == null)
 			return false;
 		return false;
 	}

 	public void resetCameraY() {
 		// Same bottom-of-map placement that loadLevel uses.
 		cameraY = mapSize[1]*24 - 320;
 	}
 	/**
 	 * Places the camera so x sits offsetX from the right edge when right is set, otherwise offsetX
 	 * from the left edge. Only cameraX is clamped here.
 	 */
 	public void followTarget(HeroSprite spr, int x, int y, boolean right) {

 		offsetX 	= 45;
 		offsetY 	= 150;

 		if (right)
 			cameraX = x - (viewWidth - offsetX);
 		else {
 			cameraX = x - offsetX;
 		}

 		cameraX = (short) Math.max(cameraX, 0);
 		cameraX = (short) Math.min(cameraX, mapSize[0] * tileWidth - viewWidth);
 		cameraY = (short) (y - offsetY);

 	}

 	/**
 	 * Runs once per level. When the camera passes mapSize[0]*24 - 300, that value becomes a lower
 	 * bound for cameraX in followPlayer. loadLevel clears the flags.
 	 */
 	public void checkClamp() {
 		if (!clampDone) { 
 			if (cameraX > mapSize[0] * 24 - 300) {
 				clamped = true;
 				clampDone = true;
 				clampX = mapSize[0] * 24 - 300;
 			}
 		}
 	}

 	public void followPlayer(int x, int y, boolean right) {

 		// On solid ground the camera is reset to 0,0 and no tracking happens.
 		if (engine.player.onSolidGround) {
 			offsetX 	= 45;
 			offsetY 	= 120;
 			setOrigin(0, 0);
 			return;
 		}

 		offsetX 	= 90;
 		offsetY 	= 200;

 		if (engine.cameraLocked && engine.stage != 6 && engine.stage != 8 && engine.player.state != 21)
 		return;

 		// Keeps x at viewWidth - offsetX on screen: it snaps within 10 pixels, otherwise it steps
 		// 10. With view 240, offset 90, x 500 and cameraX 300, x - cameraX = 200 > 150, so cameraX
 		// becomes 310.
 		if (right) {
 			if (Math.abs(x - (cameraX + viewWidth - offsetX)) <= 10) {
 				cameraX = x - (viewWidth - offsetX);
 			}
 			else {
 				if (x - cameraX < viewWidth - offsetX)
 					cameraX -= 10;    			
 				if (x - cameraX > viewWidth - offsetX)
 					cameraX += 10;

 			}
 		}

 		else {
 			if (Math.abs(x - (cameraX + offsetX)) <= 10) {
 				cameraX = x - offsetX;
 			}
 			else {
 				if (x - cameraX > offsetX)
 					cameraX += 10;
 				if (x - cameraX < offsetX)
 					cameraX -= 10;
 			}


 		}

 		if (clamped) {
 			cameraX = (short) (Math.max(cameraX, clampX));
 		} else 
 			cameraX = (short) (Math.max(cameraX, 0));
 		cameraX = (short) (Math.min(cameraX, mapSize[0] * tileWidth - viewWidth));
 		// Vertical tracking runs only after stage 4, using the same snap-or-step-10 rule.
 		if (engine.stage > 4) {
 			if ((Math.abs(y - (cameraY) - offsetY) > 10))  {
 				if (y - cameraY - offsetY >= 10) {
 					cameraY += 10;
 				} else {
 					cameraY -= 10;
 				}
 			}
 			else {   				
 				cameraY = (short) (y - offsetY);
 			} 
 		}
 		cameraY =(short) (Math.max(cameraY, 0));
 		cameraY= (short) (Math.min(cameraY, mapSize[1]*tileHeight - viewHeight));

 	}


 	public boolean isFloorA(int x, int y) {
 		if (tiles == null || tileAt(x, y) == -1)
 			return false;

 		// Floor tests need flag bit 12. Type 0 is accepted by isFloorA and type 1 by isFloorB.
 		if ((Renderer.testBit(tileTypes[tileIndex(tileAt(x, y))], (byte) 12)) && 
 				tileType(tileAt(x, y)) == 0) {
 			return true;
 		}

 		return false;
 	}
 	public boolean isFloorB(int x, int y) {
 		if (tiles == null || tileAt(x, y) == -1)
 			return false;

 		if ((Renderer.testBit(tileTypes[tileIndex(tileAt(x, y))], (byte) 12)) && 
 				tileType(tileAt(x, y)) == 1) {
 			return true;
 		}

 		return false;
 	}

 	public final boolean isPlatform(int x, int y) {
 		if (tiles == null)
 			return false;
 		byte tile = tileAt(x, y);

 		if (tile == -1)
 			return false;
 		if ((Renderer.testBit(tileTypes[tileIndex(tile)], (byte) 11))) {
 			return true;
 		}
 		return false;
 	}

 	/**
   	 * Return if the cell is empty or its tile has flag bit 13 set
   	 *
   	 * @param x,y cells to be checked
   	 * @return true if open, false otherwise
   	 */
 	public boolean isOpen(int x, int y) {
 		if (tileAt(x, y) != -1) {
 			if (Renderer.testBit(tileTypes[tileIndex(tileAt(x, y))], (byte) 13) == false  )
 				return false;
 		}
 		return true;
 	}


 	public final boolean isRampBlocked(int x, int y) {
 		if (tileAt(x, y) == -1)
 			return false;
 		if ((Renderer.testBit(tileTypes[tileIndex(tileAt(x, y))], (byte) 2))) {      	
 			// x - (x/24)*24 is the offset inside a 24-pixel tile. Type 0 blocks the right half
 			// above 12 and type 1 blocks the left half below 12, so offset 12 itself blocks
 			// neither.
 			if (x - (x/24)*24 > 12 && tileType(tileAt(x, y)) == 0)
 				return true;
 			if (x - (x/24)*24 < 12 && tileType(tileAt(x, y)) == 1)
 				return true;
 		}  	
 		return false;	
 	}

 	/**
  	 * Return if the cell is empty or its tile has flag bit 14 set
  	 *
  	 * @param x,y cells to be checked
  	 * @return true if path is open, false otherwise
  	 */
 	public final boolean isPassable(int x, int y ) {
 		if (tiles == null)
 			return true;
 		if (tileAt(x, y) != -1) {
 			if (Renderer.testBit(tileTypes[tileIndex(tileAt(x, y))], (byte) 14) == false  )
 				return false;
 		}	
 		return true;
 	}

 	public final boolean isHazard(int x, int y ) {
 		if (tiles == null)
 			return false;
 		if (tileAt(x, y) == -1)
 			return false;
 		if (Renderer.testBit(tileTypes[tileIndex(tileAt(x, y))], (byte) 3))
 		{
 			return true;
 		}
 		return false;
 	}

 	/**
  	 *
  	 * Check if a given cell in the map is empty or its tile has flag bit 15 set
  	 *
  	 * @param x,y cell to be verified
  	 * @return true if the cell is useable
  	 */
 	public boolean isFree(int x, int y)  {

 		if (tiles == null) 
 			return true;
 		if (tileAt(x, y) != -1) {
 			if (Renderer.testBit(tileTypes[tileIndex(tileAt(x, y))], (byte) 15) == false  )
 				return false;
 		}
 		return true;
 	}

 	/**
 	 * Pixel to cell: with tileWidth 24 and 10 rows, x 50 and y 30 give column 2, row 1 and index
 	 * 21. Positions outside the map return -1, the same value as an empty cell.
 	 */
 	public byte tileAt(int x, int y) {
 		//get value from map
 		int column = x / tileWidth;
 		int row = y / tileHeight;
 		if ( (column >= 0) && (column < mapSize[0]) && 
 				(row >= 0) && (row < mapSize[1]) ) {

 			int index = column * mapSize[1] + row;
 			return tiles[index];
 		}
 		return -1;
 	}
 	/**
 	 * Bits 6 and 7 of the tile byte are the type and the low 6 bits are the image index. Tile 69
 	 * gives type 1 and index 5.
 	 */
 	public static int tileType(int tile) {
 		return (tile >> 6) & 3;
 	}
 	public static int tileFlag(int tile) {
 		// Yields bit 6 of the value.
 		return ((tile << 1) >> 7) & 1;
 	}
 	public static int tileIndex(int tile) {
 		int number = tile & 63;
 		return number;
 	}

 	/**
 	 * Turns a signed byte into 0..255; -1 becomes 255. This lets maps be up to 255 tiles in each
 	 * direction.
 	 */
 	static int toUnsigned(byte num) {
 		int value = num;
 		if (num < 0) {
 			value += 256;
 		}
 		return value;
 	}

 	public static void drawTiledRow(int image, int position, int speed, int alpha, boolean flip) {
 		Image current = Renderer.getImage(image);
 		int width 		= current.getWidth();
 		int numTiles = viewWidth/width + 2;
 		int offset      = cameraX*speed*10/800;
 		
 		while (cameraX - offset >= width) {
 			offset += width;
 		}
 		
 		for (int i = 0; i < numTiles; i++) {
 		  Renderer.addImageSprite(image, offset + i*width, position, 20 , 
    		flip ? (byte) 0 : (byte) 1, alpha);
 		}
 	}

 	/**
 	 * The format is: two unsigned size bytes, two signed tile-size bytes, one byte per cell, a
 	 * short entry count, then for each entry a length byte, the name bytes and a short flag word.
 	 * An IOException is printed and the stream is still closed below.
 	 */
 	public void loadMap(String path)    {
 		tiles 	 	 = null;
 		tileTypes    = null;
 		DataInputStream dis = new  DataInputStream(getClass().getResourceAsStream ("/dat/" + path));
 		try     {
 			mapSize[0]	= toUnsigned(dis.readByte());
 			mapSize[1]	= toUnsigned(dis.readByte());
 			tileWidth 	= dis.readByte();
 			tileHeight 	= dis.readByte();
 			tiles  		= new byte[mapSize[0] * mapSize[1]];

 			dis.readFully(tiles);

 			short numTiles = dis.readShort();
 			tileNames 	= new String[numTiles];
 			tileTypes   = new short[numTiles];
 			for (int i = 0; i < numTiles; i++) {
 				byte[] buffer = new byte[dis.readByte()];
 				dis.readFully(buffer);
 				tileNames[i] = new String(buffer);
 				tileTypes[i] = dis.readShort();
 			}

 		} catch (IOException e) {
 			e.printStackTrace();
 		}
 		try {
 			dis.close();
 		} catch (IOException e) {}
 	}
 }
