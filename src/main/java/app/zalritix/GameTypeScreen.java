/*
 * Presents six game cards on a vertical pager and writes the chosen page id back to whichever
 * selector screens are set. buildGameTypeMenu has to run before init: it attaches this screen with
 * its Back button, pager, title and hint, and it sets backButton and pager only when every attach
 * succeeds. Init then loads the glow texture, adds the cards and scrolls to the current choice. A
 * (1, 4) command from the pager commits the pick, Back (id 3) ends the screen, and deactivate
 * releases the glow texture before handing off to MenuScreen.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.Button;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.TextureImage;
import app.render.data.Rect;

public final class GameTypeScreen extends MenuScreen
{
    // sub-views container    
    Button backButton;
    /**
     * Set from child id 4 at the end of buildGameTypeMenu; init and the selection command both use
     * it without a null check.
     */
    Pager pager;
    /**
     * Loaded on init, passed to every card page, and dropped in deactivate once tryRemove
     * succeeds.
     */
    TextureImage glowImage;
    
    public PoolGame owner;

    /**
     * Either one, both or neither may be set. Each non-null one supplies the page to scroll to on
     * init and receives the chosen page id.
     */
    public GameSetupScreen typeSelector = null;
    public CareersScreen matchSelector = null;
    
    /**
     * Each card page is the card plus a margin on every side. At fontScale 1.0 the card is 273 by
     * 316 (273.6 and 316.8 truncated) and the page is 329 by 372, with the label item placed at
     * offset (margin, margin).
     */
    private void addCard(int index, String fileName) {
    	// add to selection page
        int margin = (int)(28.800001f * canvas.fontScale);
        int cardWidth = (int)(273.6f * canvas.fontScale);
        int cardHeight = (int)(316.80002f * canvas.fontScale);
        int pageId = pager.addPage(index, 
                cardWidth + margin * 2, cardHeight + margin * 2, 
                GlRenderer.packColor(255,255,255,255), 
                GlRenderer.packColor(0,0,0,0),
                null, glowImage);
        pager.addLabelItem(pageId, margin, margin, cardWidth, cardHeight, fileName, fileName, "ui", "res.xmf");    	
    }
    
    @Override
    public final void forwardToParent(int code, int wParam, int lParam) {    
	    // The (high, low) word pair selects the command: (1, 4) is the pager's selection and (0,
	    // 3) is Back.
	    int l = (wParam & 0xffff);
	    int h = (wParam >> 16) & 0xffff;
	    int pageId;
	    switch (code)
	    {
	    case 0x0110://MC_INIT
	        // prepare child components
	        glowImage = canvas.getTexture("Glow.tga", "ui", "res.xmf");
	        pager.horizontal = false;   
	        
	        // add to selection page
	        addCard(0, "6ball.tga");
	        addCard(1, "8ball.tga");
	        addCard(2, "9ball.tga");
	        addCard(3, "10ball.tga");
	        addCard(4, "rotation.tga");
	        addCard(5, "straight.tga");
	        
	        // The two checks are independent, so when both selectors are set the scroll to
	        // matchSelector.selectedGameType is the last one applied.
	        if (typeSelector != null) {
	        	pager.scrollToPage(typeSelector.gameMode);
	        }
	        if (matchSelector != null) {
        		pager.scrollToPage(matchSelector.selectedGameType);
	        }
	        break;
	    case 0x0111://MC_COMMAND
	    {
	    	// The pager was attached with id 4, and its selection arrives with high word 1 instead
	    	// of the 0 used for Back.
	    	if (h == 1 && l == 4)
		    {
		        int index = pager.getSelectedIndex();
		        // On -1 no selector changes and setPending is skipped, but the break still keeps
		        // the command from MenuScreen.
		        if (index != -1)
		        {
		            // The page id, not the index, is what gets stored in gameMode and
		            // selectedGameType.
		            pageId = pager.getPageId(index);
		            if (typeSelector != null) {
		            	typeSelector.gameMode = pageId;
		            }
		            if (matchSelector != null) {
		            	matchSelector.selectedGameType = pageId;
		            }
		            super.setPending();
		        }        
		        break;
		    }
	    	else if (h == 0 && l == 3)
		    {	
		        // Back was attached with id 3; the screen is marked done without forwarding.
		        super.setDone();	
		        break;	
		    }

	        // Commands with any other word pair fall through to MenuScreen.
	        super.forwardToParent(code, wParam, lParam);	
	        break;    
	    }	        
	    default:	
	        super.forwardToParent(code, wParam, lParam);	
	        break;	
	    }    
	}
	
    /**
     * Builds the widget tree in code. Each child attach is nested inside the success of the one
     * before, so the first failure skips every later widget, and the return value is the last
     * attach result. Rects use a 0 to 65536 range on each axis, and the screen's own rect covers
     * all of it.
     */
    public final boolean buildGameTypeMenu(GlRenderer canvas)
    {
        Rect rect = new Rect();
        // One palette buffer is filled again before each setPalette call.
        int[] colors = new int[5];
    
        rect.left = 0;
        rect.right = 65536;
        rect.top = 0;
        rect.bottom = 65536;
    
        boolean ok = attachTo(canvas, null, rect, "Game Type", 0, 268435456, 0, 1, 0);
        if (ok)
        {
            setAccentColor(-16777216);
            setBorderColor(-2894893);
            setTextColor(-16777216);
            colors[0] = -1;
            colors[1] = -2039584;
            colors[2] = -2894893;
            colors[3] = -8421505;
            colors[4] = -12632257;
            setPalette(colors);
            setImageByName("GreenFelt.tga", "ui", "res.xmf");
            setIconByName("", "ui", "res.xmf");
        
            rect.left = 320;
            rect.right = 9792;
            rect.top = 57344;
            rect.bottom = 65024;
        
            Widget back = new Button();        
            // The eighth argument is the child id; 3 is the id that findChildById(3) and the Back
            // check in forwardToParent look for.
            ok = back.attachTo(canvas, this, rect, "Back", 5, 268537744, 32, 3, 0);
        
            if (ok)
            {
                back.setAccentColor(-459528);
                back.setBorderColor(-3114856);
                back.setTextColor(-16777216);
                colors[0] = -459528;
                colors[1] = -2089984;
                colors[2] = -3114856;
                colors[3] = -8852232;
                colors[4] = -13048584;
                back.setPalette(colors);
                back.setImageByName("ClearButton.tga", "ui", "res.xmf");
                back.setIconByName("Trajan Pro24", "ui", "res.xmf");
            
                rect.left = 0;
                rect.right = 65472;
                rect.top = 16213;
                rect.bottom = 48128;
            
                Widget textBox = new Pager();           
                // Id 4 ties this pager to findChildById(4) and to the (1, 4) selection command.
                ok = textBox.attachTo(canvas, this, rect, "Text", 16, 268435968, 32, 4, 0);
                if (ok)
                {
                    textBox.setAccentColor(-16777216);
                    textBox.setBorderColor(-3114856);
                    textBox.setTextColor(-16777216);
                    colors[0] = -459528;
                    colors[1] = -2089984;
                    colors[2] = -3114856;
                    colors[3] = -8852232;
                    colors[4] = -13048584;
                    textBox.setPalette(colors);                    
                    textBox.setIconByName("-842150451", "ui", "res.xmf");
                
                    rect.left = 1024;
                    rect.right = 25600;
                    rect.top = 682;
                    rect.bottom = 6997;
                
                    Widget gameTypeTitle = new TextPanel();
                    ok = gameTypeTitle.attachTo(canvas, this, rect, "Game Type", 1, 268435968, 32, 0, 0);
                    if (ok)
                    {
                        gameTypeTitle.setAccentColor(-459528);
                        gameTypeTitle.setBorderColor(-12031912);
                        gameTypeTitle.setTextColor(-16777216);
                        colors[0] = -459528;
                        colors[1] = -2089984;
                        colors[2] = -3114856;
                        colors[3] = -8852232;
                        colors[4] = -13048584;
                        gameTypeTitle.setPalette(colors);
                        gameTypeTitle.setIconByName("Trajan Pro40", "ui", "res.xmf");
                    
                        rect.left = 27584;
                        rect.right = 65536;
                        rect.top = 58197;
                        rect.bottom = 65024;
                        
                        Widget hint = new TextPanel();
                        // The hint uses id 7, which no check in forwardToParent matches.
                        ok = hint.attachTo(canvas, this, rect, "Slide Cards Left/Right to Scroll\nTouch Card to Select", 1, 276824577, 32, 7, 0);
                        if (ok)
                        {
                            hint.setAccentColor(-459528);
                            hint.setBorderColor(-3114856);
                            hint.setTextColor(-16777216);
                            colors[0] = -459528;
                            colors[1] = -2089984;
                            colors[2] = -3114856;
                            colors[3] = -8852232;
                            colors[4] = -13048584;
                            hint.setPalette(colors);
                            hint.setIconByName("Trajan Pro20", "ui", "res.xmf");
                    	    
                            // These fields are set only when every attach succeeded. After any
                            // failure, backButton and pager stay null.
                            backButton = (Button) findChildById(3);
                            pager = (Pager) findChildById(4);
                        }
                    }
                }
            }
        }
    
        return ok;
    }
    
    @Override
    public final boolean deactivate() {
      	// The reference is cleared only when tryRemove returns true and is kept otherwise;
      	// MenuScreen's deactivate result is returned either way.
      	if (glowImage != null && glowImage.tryRemove()) {
    		glowImage = null;
    	}
    	
    	return super.deactivate();
    }
}
