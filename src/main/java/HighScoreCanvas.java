/*
 * Shows one of three five-slot high score tables from the game's score store, sorted from highest
 * to lowest score, with Menu and Back soft-key labels. loadScores or highlightEntry must run
 * before paint, because paint reads the names and scores arrays they point at. These are the
 * store's own arrays, so sorting in paint reorders the store too. Both soft keys hand the display
 * back to the game canvas and restart sound.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class HighScoreCanvas extends FullCanvas
{
    private tetris game;
    private String[] names;
    private int[] scores; 
    public boolean highlight = false;

    public HighScoreCanvas( tetris m )
    {
	this.game = m;
	highlight = false;
    }

    public final void highlightEntry( ScoreEntry e, String name )
    {
	// Tables 1 and 2 are matched directly; any other value selects table 3.
	if( e.table==1 )
	{
	    names = game.scoreStore.names1;
	    scores = game.scoreStore.scores1;
	} 
	else if( e.table == 2 )
	{
	    names = game.scoreStore.names2;
	    scores = game.scoreStore.scores2;
	}
	else {
	    names = game.scoreStore.names3;
	    scores = game.scoreStore.scores3;
	}
	int score = e.score;
	highlight = false;
	// Only an entry matching both the name and the score sets highlight; with no match the canvas
	// is not brought to the front.
	for( int i=0; i<5; i++)
	    {
		if( names[i] != null && names[i].equals(name) && scores[i] == score )
		{
		    highlight = true;
		    break;
		}
	    }
	
	if( highlight )
	{
	    repaint();
	    game.display.setCurrent( this );
	}
    }
    public final void loadScores( int table )
    {
	highlight = false;
	if( table==1 )
	{
	    names = game.scoreStore.names1;
	    scores = game.scoreStore.scores1;
	} 
	else if( table == 2 )
	{
	    names = game.scoreStore.names2;
	    scores = game.scoreStore.scores2;
	}
	else {
	    names = game.scoreStore.names3;
	    scores = game.scoreStore.scores3;
	}
	repaint();
    }

    public final void keyPressed( int keyCode )
    {
	if( keyCode == -10)
	    return;
	switch ( keyCode )
	{
	    // -7 moves to the "Lev" screen, while -6 also clears scoreSubmitted and returns to the
	    // menu.
	    case -7:
		game.currentScreen = "Lev";
		game.stopSound();
		game.startSound((byte) 0);
		game.display.setCurrent( game.gameCanvas);
		repaint();
		break;
	    case -6:
		game.gameCanvas.scoreSubmitted = false;
		game.currentScreen = "menu";
		game.stopSound();
		game.startSound((byte) 0);
		game.display.setCurrent( game.gameCanvas);
		repaint();
		break;
	}
    }

    public final void showNotify()
    {
	game.stopSound();
	game.startSound((byte) 0);
    }
    
    public final void hideNotify()
    {
	// Leaving for "Lev" or "menu" keeps the sound that keyPressed has just restarted.
	if( game.currentScreen != "Lev" && game.currentScreen != "menu" )
	    game.stopSound();
    }

    public final void paint( Graphics g )
    {
	int i=0;
	// Counts filled slots up to the first null and stops at 5; for names {"A","B",null,...}, i
	// ends at 2.
	while( names[i] != null && ++i != 5 )
	    ;
	// Sorts by descending score and swaps names along with scores so each pair stays together.
	for ( int o=0; o<i-1; o++)
	{
	    for( int k=o+1; k<i; k++)
	    {
		if( scores[k] > scores[o])
		{
		    int t = scores[o];
		    scores[o] = scores[k];
		    scores[k] = t;
		    String s = names[o];
		    names[o] = names[k];
		    names[k] = s;
		}
	    }
	}
	g.setColor(0xc7d9e9);
	g.fillRect(0, 0, getWidth(), getHeight());

	g.setColor(0x6a6aff);
	g.fillRect(0, 0, getWidth(), 25);
    
	Font font =  Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	g.setFont(font);
	g.setColor(0, 0, 0);
	g.drawString("Menu", 1, getHeight(), Graphics.BOTTOM | Graphics.LEFT );
	g.drawString("Back", getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

	    
	g.setColor(0xc7d9e9);
	font =  Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
	int p = getWidth()/2 - font.stringWidth("HIGH SCORE")/2;
	g.setFont(font);
	g.drawString("HIGH SCORE", p,-2, Graphics.TOP | Graphics.LEFT );


	font =  Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
	g.setFont(font);
	g.setColor(0, 0, 0);
	int space =40;
	boolean empty = true;
	// Only non-null names get a row; rows start at y 40 and step down 20 pixels each.
	for (int j=0; j<5; j++)
        {
	    if( names[j] != null )
            {
		empty = false;	
		g.drawString( names[j], 5, space, Graphics.TOP | Graphics.LEFT );
		g.drawString( ":"+scores[j], getWidth()*2/3, space, Graphics.TOP | Graphics.LEFT );
		space +=20;
	    }
        }
	if( empty )
	{
	    g.drawString( "No Score Exist.", getWidth()/2 - font.stringWidth("No Score Exists")/2, 158, Graphics.TOP | Graphics.LEFT );
	}
    }
}
