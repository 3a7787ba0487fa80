/*
 * Shows one rules page per game type in the pager that OptionsScreen builds and assigns to pager.
 * On init it works out panel, margin and page sizes from canvas.fontScale, loads the paper texture
 * and two fonts, and adds six pages, each holding a title and a description text item. A command
 * with high word 0 and low word 2, the id OptionsScreen gives this screen's Back button, ends the
 * screen, and every other command and message goes on to MenuScreen. pager must be set before init
 * arrives, since init uses it without a null check.
 */
package app.zalritix;

import app.menu.MenuScreen;
import app.menu.Pager;
import app.render.GlRenderer;
import app.render.TextRenderer;
import app.render.TextureImage;

public final class GameRulesScreen extends MenuScreen {
	/**
	 * Panel size in pixels, taken from a 600 by 570 design size times canvas.fontScale; totalWidth
	 * and totalHeight add margin on both sides and give each page's size.
	 */
	int panelWidth;
	int panelHeight;
	int totalWidth;
	int totalHeight;

	int margin;
	/**
	 * OptionsScreen assigns this from child id 3 only when every one of its attaches succeeds.
	 */
	Pager pager;
	
	@Override
	public final void forwardToParent(int code, int wParam, int lParam) {	
	    // Low and high 16-bit words of wParam; the low word is compared below with Back's id 2.
	    int l = (wParam & 0xffff);	
	    int h = (wParam >> 16) & 0xffff;	
	    int pageId;	
	    switch (code)	
	    {	
	    case 0x0110://MC_INIT	
	        // prepare child components	
	        panelWidth = (int)(600.0f * canvas.fontScale);
	        panelHeight = (int)(570.0f * canvas.fontScale);
	        margin = (int)(28.800001f * canvas.fontScale);
	        totalWidth = panelWidth + margin*2;
	        totalHeight = panelHeight + margin*2;

	        pager.horizontal = false;            
	        // Titles and descriptions pair by index i, which is also the page index passed to
	        // addPage; the order matches the game cards in GameTypeScreen.
	        String[] gameTypes = {"6-Ball", "8-Ball", "9-Ball", "10-Ball", "Rotation", "Straight"};
	        String[] gameDescriptions = {
	            "Six ball is a low ball first game, so the balls must be struck in numerical order. " +
	            "The goal is to pocket the six ball which ends the game.\n\n" +
	            "Rack: Six balls in a diamond with the one ball in front and the Six ball in the middle of the back row\n\n" +
	            "Spotting Balls: Only the Six ball is spotted.\n\n" +
	            "Penalty for Fouls: Ball in hand anywhere on table. Three consecutive fouls is loss of game.",

	            "The object of Eight Ball is to pocket " +
	            "all stripes or all solids and then pocket the Eight ball.\n\n" +
	            "Valid Shot: The shooter must hit an owned ball first and pocket an owned ball to continue at the table.\n\n" +
	            "Spotting Balls:  All balls pocketed on fouls are spotted.\n\n" +
	            "Penalty for fouls: Ball in hand anywhere on the table except after the break its ball " +
	            "in hand behind the head string.",

	            "Nine Ball is a low ball first game, so the balls must be struck in numerical order.  The goal is to pocket " +
	            "the nine ball.  This ends the game.\n\n" +
	            "Rack: Rack nine balls in a diamond with the one ball in front and the nine ball in the middle.\n\n" +
	            "Spotting Balls: Only the nine ball is spotted.\n\n" +
	            "Penalty for fouls: Ball in hand anywhere on the table.  Three consecutive fowls is a loss of game.",
				 
	            "Ten ball is a low ball first game, so the balls must be struck in numerical order. " +
	            "The goal is to pocket the Ten ball which ends the game.\n\n" +
	            "Rack: Ten balls in a triangle with the one ball in front and the Ten ball in the middle.\n\n" +
	            "Spotting Balls: Only the Ten ball is spotted.\n\n" +
	            "Penalty for Fouls: Ball in hand anywhere on table. Three consecutive fouls is loss of game.",

	            "Rotation is a low ball first game, so the balls must be struck in numerical order. " +
	            "The point value on the ball is scored. All balls pocketed without a foul are counted.\n\n" +
	            "Rack: Fifteen balls in a triangle with the one ball in front, the two and three balls in the corners " +
	            "and the fifteen ball in the middle.\n\n" +
	            "Spotting Balls: All balls pocketed on fouls are spotted.\n\n" +
	            "Penalty for Fouls: Ball in Hand.",

	            "Players score one point for each pocketed ball. First player to reach the point goal wins. " +
	            "When the 14th ball of the rack is pocketed, the 14 balls are re-racked, leaving the 15th ball in position on the table.\n\n" +
	            "Spotting Balls: All balls pocketed on fouls are spotted.\n\n" +
	            "Penalty for Fouls: Ball in Hand.  In addition, player loses a point. Three consecutive fouls is a 15 point penalty"
	        };
	        
	        // colors
	        int gray50 = GlRenderer.packArgb(255,25,25,25);
	        
	        // Same colour components as gray50 but with the first argument, alpha, at 0 instead of
	        // 255; both colours go to every page.
	        int transparent = GlRenderer.packArgb(0,25,25,25);
	        
	        // load textures
	        TextureImage paper = canvas.getTexture("GameRulesPaper.tga", "ui", "res.xmf");
	        
	        // load fonts
	        TextRenderer trajan = canvas.getFont("Trajan Pro30", "ui", "res.xmf");
	        TextRenderer arial = canvas.getFont("Arial20", "ui", "res.xmf");
	            
	        // The count of 6 must stay equal to the length of both gameTypes and gameDescriptions,
	        // or indexing past the end throws.
	        for (int i = 0; i < 6; i++)
	        {
	            // page for each game type
	            pageId = pager.addPage(i, totalWidth, totalHeight, gray50, transparent, paper,
	                    paper);

	            // Offsets are measured from the page corner, so the margin is added in: at
	            // fontScale 1.0 left is 28 + 80 = 108 and top is 28 + 16 = 44.
	            int left = margin + (int)(80.0f * canvas.fontScale);
	            int top = margin + (int)(16.0f * canvas.fontScale);
	            int width = panelWidth;
	            // The title height is a fixed 32 pixels and is not multiplied by canvas.fontScale,
	            // unlike the other offsets.
	            int height = 32;
	            pager.addTextItem(pageId, left, top, width, height, gameTypes[i], 
	                    trajan, gray50);
	            
	            // The body starts 63 scaled pixels below the title's top. At fontScale 1.0 top
	            // becomes 107, width becomes 600 - 108 = 492 and height becomes 570 - 107 = 463.
	            // The values are the same on every page, because width is reset to panelWidth each
	            // pass and nothing here depends on i.
	            top = (int)(top + 63.0f * canvas.fontScale);
	            width -= left;
	            height = panelHeight - top;
	            pager.addTextItem(pageId, left, top, width, height, gameDescriptions[i], 
	                    arial, gray50);
	        }                
	        // Init stops here and is not passed on to MenuScreen.
	        break;    
	    case 0x0111://MC_COMMAND	
	    	// Back is given id 2 in OptionsScreen; the break after setDone keeps this command from
	    	// MenuScreen.
	    	if (h == 0 && l == 2)	
		    {	
		        super.setDone();	
		        break;	
		    }

	        super.forwardToParent(code, wParam, lParam);	
	        break;	
	        
	    default:	
	        super.forwardToParent(code, wParam, lParam);	
	        break;	
	    }    
	}
}
