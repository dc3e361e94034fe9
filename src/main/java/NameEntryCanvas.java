import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Name entry screen with a 10 by 4 on-screen keyboard. A background thread requests repaints of
 * the keyboard area while repainting is set.
 */
public final class NameEntryCanvas extends FullCanvas implements Runnable
{
    public tetris game;
    /**
     * Row 3 columns 6 to 9 are drawn as shift, delete, clear and submit keys, so their strings are
     * never appended to the name.
     */
    public String[][] keyboardChars = 
	{
	{"1","2","3","4","5","6","7","8","9","0"},
	{"a","b","c","d","e","f","g","h","i","j"},
	{"k","l","m","n","o","p","q","r","s","t"},
	{"u","v","w","x","y","z","~","@","#","$"}
    };
    public int selRow, selCol;			// Currently selected Row & Column..
    public boolean uppercase;			// To determine if the text is in uppercase..
    public boolean capsOnce;			// Used for switching from lower to uppercase mode..
    public int maxNameLength = 7;		// Max allowed size of the character name..
    public String enteredName;			// Holds the player's name..
    public Image offscreenImage, keyboardImage;
    public Graphics bufferGraphics;
    public int canvasX, canvasY, imageW, imageH;
    public boolean  repainting = false, active, running = false;
    public Thread thread;
    
    public NameEntryCanvas( tetris m )
    {
	this.game = m;
	// Centres the 146-pixel keyboard image, e.g. width 176 gives canvasX 15.
	canvasX = (getWidth() - 146 ) /2;
	canvasY = 105;
	enteredName = "";
	imageW = 146;
	imageH = 98;
	// The thread starts before the keyboard image is loaded; run first sleeps 500 ms.
	thread = new Thread ( this );
	running =true;
	thread.start();
	active = true;
	
	loadKeyboardImage();
    }

    /**
     * The first letter is uppercase, then typing continues in lowercase. The cursor starts on row
     * 1, column 0.
     */
    public final void begin( int score )
    {
	startRepaint();
	this.score = score;
	uppercase = true;
	capsOnce = true;
	cursorX = gridX; cursorY = gridY;
	selCol = 0; selRow=1; savedCol =0;
	cursorW = keyW; cursorH = keyH;
	updateCursor();
    }

    /**
     * The loops only end when active or running turn false. While repainting is set, the keyboard
     * is repainted every 200 ms, which also drives the cursor blink; otherwise the thread polls
     * every 500 ms.
     */
    public final void run()
    {
	try
	{
	    Thread.sleep(500);
	}
	catch(Exception e)
	{}
	active = true;
	for (; running ;)
        {
	    for( ; active; )
	    {
		if( repainting )
		{
		    // The region is 148 by 100, two pixels wider and taller than the 146 by 98 offscreen
		    // image.
		    repaint( canvasX, canvasY, 148, 100 );
		    try
		    {
			Thread.sleep( 200 );
		    }
		    catch(Exception e){}
		    
		}
		else
		{
		    try
		    {
			Thread.sleep( 500 );
		    }
		    catch(Exception e) { }
		    
		}
	    }
	}
    }

    private void startRepaint()
    {
	repainting = true;
    }

    private void stopRepaint()
    {
	repainting = false;
    }

    private void loadKeyboardImage()
    {
	try
	{
	    keyboardImage = Image.createImage( "/keyboard.png" );
	}
	catch( IOException e )
	{
	    System.err.println( "Failed loading keyboard images!" );
	}
    }

    public final void showNotify()
    {
	game.startSound((byte) 0);
    }

    public final void hideNotify()
    {
	// Sound is stopped only when the current screen is the score screen.
	if( game.currentScreen != "menu" && game.currentScreen == "scorescreen" )
	    game.stopSound();
    }

      /* paint -- This method displays the score, the title and the keyboard based on the contents of the
                  <code>Graphics</code> passed to it.
         @param g the <code>Graphics</code> object used for displaying the sequence of the keyboard. */
    public final void paint( Graphics g )
    {
	// This runs on every repaint, so about every 200 ms while repainting is on.
	game.startSound((byte) 1);
	
	// The offscreen buffer is created once on the first paint and then reused.
	if (bufferGraphics == null) 
	{ 
	    offscreenImage = Image.createImage( imageW, imageH );
	    bufferGraphics = offscreenImage.getGraphics();
	}	
	
	if( keyboardImage != null )
	    bufferGraphics.drawImage( keyboardImage, 0, 0, Graphics.TOP | Graphics.LEFT );
	
		// draw cursor
	if( ( blinkTick += 2 ) == 6 )
	{
	    // Reached on every third paint (blinkTick 2, 4, 6, then back to 0), so the red frame shows
	    // about every 600 ms.
	    bufferGraphics.setColor( 0xff, 0x00, 0x00 );
	    blinkTick = 0;
	    bufferGraphics.drawRect( cursorX, cursorY,cursorW,cursorH);
	}
    
	if( uppercase )
	{
	    // These offsets draw a small arrow inside the 12 by 12 shift key.
	    bufferGraphics.setColor( 0xff, 0xff, 0xff );
    	    bufferGraphics.fillRect( shiftKeyX + 6, shiftKeyY + 2, 1, 1 );
    	    bufferGraphics.fillRect( shiftKeyX + 4, shiftKeyY + 4, 5, 1 );
    	    bufferGraphics.fillRect( shiftKeyX + 5, shiftKeyY + 3, 3, 8 );
	}
	
		// draw entered name
	bufferGraphics.setColor( 0, 0, 0 );
	Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	bufferGraphics.setFont( smallFont );
	// Baseline 94 places the name at the bottom of the 98-pixel-high buffer.
	bufferGraphics.drawString( enteredName , 13, 94, Graphics.BOTTOM | Graphics.LEFT );

	g.setColor(185, 190, 185);
	g.fillRect(0,0,getWidth(), getHeight());

			
    	Font f =  Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
	g.setFont(f);
	g.setColor(0,0,0);
	// Centred horizontally: (screen width - text width) / 2.
	int s = (getWidth() - f.stringWidth( "Score: "+score ))/2;
	g.drawString( "Score: "+score, s,15, Graphics.TOP | Graphics.LEFT);
	s = (getWidth() - f.stringWidth( "Enter Your Name" ))/2;
	g.drawString( "Enter Your Name", s,35, Graphics.TOP | Graphics.LEFT );

	// The same area the thread repaints.
	g.drawImage( offscreenImage, canvasX, canvasY, Graphics.TOP | Graphics.LEFT );
    
	g.drawString("Submit", 1, getHeight(), Graphics.BOTTOM | Graphics.LEFT );
	g.drawString("Cancel", getWidth()-3, getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

    }
    
    /**
    * This method checks to see if the user pressed a LETTER, Capitalize, Backspace,
    * Clear, or Submit buttons... 
    **/
    private void pressSelectedKey()
    {
	// Only rows 0 to 2 and row 3 columns 0 to 5 add characters. Nothing is added once the name has
	// maxNameLength characters.
	if( (selRow==3 && selCol<=5) || selRow<3 )  /* to ensure that only the character keys are pressed */
	{
	    if( enteredName.length() < maxNameLength )
	    {
		if( uppercase==false )
		{
		    enteredName += keyboardChars[selRow][selCol]; // add lowercase letter.
		}
		else
		{
	    	    enteredName += (keyboardChars[selRow][selCol]).toUpperCase(); // add uppercase letter.
		    // While capsOnce is set, only one uppercase letter is typed before switching back to
		    // lowercase.
		    if( capsOnce )
			uppercase = false;
		    capsOnce = false;
		}
	    }
	}
	
	if( selRow==3 )
	{
	    if( selCol==6 )
	    {			/* Capitalize key pressed. */
			if( uppercase )
			{
			    uppercase = false;
			}
			else
			{
			    uppercase = true;
			}
			// An explicit toggle clears capsOnce, so the chosen case stays for later letters.
			capsOnce = false;
	    }
	    else if( selCol==7 )
	    {		/* Backspace key pressed. */
			if( enteredName.length() >0 )
			    enteredName = enteredName.substring(0, enteredName.length()-1);
	    }
	    else if( selCol==8 )
	    {		/* Clear key pressed. */
			enteredName = "";
	    }
	    else if( selCol==9 && (enteredName.length() >0) )
	    {		/* Submit key pressed. */
			// Submit does nothing on an empty name. Repainting stops before the name is handed
			// over.
			stopRepaint();
			game.submit( enteredName );
			game.gameCanvas.nameEntryActive = false;
	    }
	}
    }

    /**
     * Row 3 columns 6 to 9 use the fixed command-key rectangles. Other keys come from the grid,
     * e.g. row 2, column 3 gives x = 8 + 36 + 3 = 47 and y = 5 + 24 + 10 = 39.
     */
    private void updateCursor()
    {
    	if( selRow==3 ) /* the selected command key */
        {
	    if( selCol==6 )  /* Capitalize key */
	    {
		cursorX = shiftKeyX;
		cursorY = shiftKeyY;
		cursorW = shiftKeyW;
		cursorH = shiftKeyH;
	    }
	    else if( selCol==7 )  /* Backspace key */
	    {
		cursorX = deleteKeyX;
		cursorY = deleteKeyY;
		cursorW = deleteKeyW;
		cursorH = deleteKeyH;
	    }
	    else if( selCol==8 )  /* Clear key */
	    {
		cursorX = clearKeyX;
		cursorW = clearKeyW;
		cursorY = clearKeyY;
		cursorH = clearKeyH;
	    }
	    else if( selCol==9 )  /* Submit key */
	    {
		cursorX = submitKeyX;
		cursorW = submitKeyW;
		cursorY = submitKeyY;
		cursorH = submitKeyH;
	    }
	    else  /* a letter on the last row */
	    {
		cursorW = keyW;
		cursorH = keyH;
		cursorX = gridX + (cursorW * selCol) + (selCol * keyGapX);
		cursorY = gridY + (cursorH * selRow) + (selRow * keyGapY);
	    }
	}
	else  /* a number or a letter from the upper rows */
	{
	    cursorW = keyW;
	    cursorH = keyH;
	    cursorX = gridX + (cursorW * selCol) + (selCol * keyGapX);
	    cursorY = gridY + (cursorH * selRow) + (selRow * keyGapY);
	}
    }

    public int cursorX, cursorY, cursorW, cursorH; // Defines the cursor position..
    public int keyW = 12, keyH = 12;		// The size of the (KEY) image
    public int gridX = 8, gridY = 5, 		// The position of the Matrix..
		keyGapX = 1, keyGapY = 5;	// Empty spaces between the keys...

    public int blinkTick;  // Used for blinking the selection squareor rectangle...  
    /**
     * This is the column restored when the cursor leaves the Submit key.
     */
    public int savedCol;	// For holding the current column position...

    /*the <b>Capitalize</b> and the <b>Backspace</b> are set to be <b>12 x 12 pixels </b>*/ 
    public int shiftKeyX = 86, shiftKeyY = 56; 
    public int shiftKeyW = 12, shiftKeyH = 12;
    public int deleteKeyX = 99, deleteKeyY = 56;
    public int deleteKeyW = 12, deleteKeyH = 12;
    
    /*Clear and Submit command keys have a size of 20 x 12 pixels for clearKey, and <b>20 x 20 pixels</b> for SubmitKey. */ 
    public int clearKeyX = 114, clearKeyY = 56;
    public int clearKeyW = 20, clearKeyH = 12;
    public int submitKeyX = 118, submitKeyY = 73;
    public int submitKeyW = 20, submitKeyH = 20;
    public int score;
    
    /* Called when a key is pressed */
    public final void keyPressed( int keyCode )
    {
	switch( keyCode )
        {
	    // Key code -10 is ignored and the cursor is not recomputed.
	    case -10:
		return;
	    case -6:   // Left soft key - "Submit"
		/* Submit the entered name into the HighScoreStore */
		if( (enteredName.length() >0) )
		{		/* Submit key pressed. */
			stopRepaint();
			
			game.gameCanvas.nameEntryActive = false;
			game.gameCanvas.selectedIndex = 1;
			game.submit( enteredName );
			if( game.soundEnabled )
			    game.startSound((byte) 1);
		}
		break;
	    case -7:    // Right soft key - "Cancel"
		stopRepaint();
		game.gameCanvas.nameEntryActive = false;
		game.gameCanvas.selectedIndex = 1;
		// Cancel returns to the menu without submitting the name.
		game.currentScreen = "menu";
		game.display.setCurrent( game.gameCanvas );
		serviceRepaints();
		if( game.soundEnabled )
		    game.startSound((byte) 1);
		break;
	    default:  // Movement key
		// Other codes are mapped through getGameAction, so both the arrow keys and their keypad
		// equivalents move the cursor.
		int action = getGameAction( keyCode );
		switch( action )
		{
		    case Canvas.RIGHT:
			if( selCol < 9 ) 
			{
			    selCol++;
			    // On row 3, moving right never lands on Submit; it wraps to column 0.
			    if ((selRow == 3)&&(selCol == 9)) 
			    {
				selCol = 0;
			    }
			}
			else
			{
			    selCol = 0;
			}
			break;
		    case Canvas.LEFT:
			if( selCol > 0 )
				selCol--;
			else
			{
			    // Wrapping left on row 3 goes to column 8, skipping Submit.
			    selCol = 9;
			    if( (selRow == 3) && (selCol == 9) )
				selCol = 8;
			}
			break;
		    case Canvas.UP:
			if( selRow > 0 )
			{
			    // From Submit, up stays on row 3 at the saved column. A saved column of 9 becomes
			    // 8, because row 3 column 9 is Submit itself.
			    if ((selRow == 3)&&(selCol == 9)) 
			    {
				if ( savedCol == 9)
				{   
				    selCol = 8;
				    savedCol = 8;
				}
				else
				{            
					selCol = savedCol;
				}    
			    }
			    else
			    {
				selRow--;
			    }    
			}
			else if(selRow == 0) 
			{
			    // Up from row 0 jumps to Submit and remembers the column.
			    savedCol = selCol;
			    selCol = 9;
			    selRow = 3;
			}
			break;
		    case Canvas.DOWN:
			if ( selRow < 3 )
			{
			    selRow = selRow+1;
			}
			else if(selRow == 3 && selCol == 9)
			{
			    // Down from Submit goes to row 0 at the remembered column.
			    selRow = 0;
			    selCol = savedCol;
			}
			else if(selRow == 3 && selCol <= 8)
			{
			    // Down from any other row 3 key jumps to Submit and remembers the column.
			    savedCol = selCol;
			    selCol = 9;			
			}
			break;
		    case Canvas.FIRE:
			pressSelectedKey();
			break;
		    default:
			break;
        	}
		// Runs only for movement and fire keys; the soft keys leave the cursor as is.
		updateCursor();
	}
   } // end of keyPressed()
}
