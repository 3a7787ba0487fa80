/*
 * Routes commands from the options menu and builds, in code, the screens it opens. Init sets
 * visibility 0 on children 11 and 7. Each builder attaches the new screen with no parent and a
 * full 0 to 65536 rect, nests every child attach inside the success of the one before, and pushes
 * the screen on stack whatever the outcome. The child ids chosen here are the link to the pushed
 * screens: GameRulesScreen checks Back id 2 and takes its pager from id 3, and GameGoalScreen
 * checks Back id 5.
 */
package app.zalritix;

import app.codec.PoolGame;
import app.menu.Button;
import app.menu.MenuScreen;
import app.menu.Pager;
import app.menu.TextPanel;
import app.menu.Widget;
import app.render.GlRenderer;
import app.render.data.Rect;

/**
 * Options menu. Its child ids route to Done (9), About (5), Rules (6), Help (11) and a no-op (7).
 * About, Rules and Help each build a full-screen screen and push it on the stack.
 */
public final class OptionsScreen extends MenuScreen {

	public PoolGame owner;
	@Override
	public final void forwardToParent(int code, int wParam, int lParam) {	
		// Low and high 16-bit words of wParam; every command handled below expects a high word of
		// 0.
		int l = (wParam & 0xffff);	
		int h = (wParam >> 16) & 0xffff;	
		switch (code)	
		{		
		case 0x0110://MC_INIT		 
		{			 
			// Both lookups are dereferenced directly, so children with ids 11 and 7 must exist
			// when init arrives.
			Widget widget = findChildById(11);
			widget.setVisibility(0);
			 
			widget = findChildById(7);
			widget.setVisibility(0);
															
			// Init is not forwarded to MenuScreen.
			break;		
		}	
					
		case 0x0111://MC_COMMAND		
		{		
			// Done (id 9) ends this screen and skips the remaining checks.
			if (h == 0 && l == 9)			
			{			
				super.setDone();			
				break;			
			}		
				
			if (h == 0 && l == 5) // about		
			{			
				// A new screen is built on every press; nothing carries over between presses.
				AboutScreen newMC = new AboutScreen();				
				GlRenderer canvas = this.canvas;	
				// Each branch has its own rect and palette buffer, and both are written again
				// before each use.
				Rect rect = new Rect();	
				int[] colors = new int[5];	
						
				// Rect values run 0 to 65536 on each axis; this one covers the whole range, and
				// every child rect below lies inside it.
				rect.left = 0;		
				rect.right = 65536;		
				rect.top = 0;		
				rect.bottom = 65536;		
						
				// Attached with a null parent and its own id 1, the same id the Rules and Help
				// screens receive.
				boolean ok = newMC.attachTo(canvas, null, rect, "About", 0, 268435456, 0, 1, 0);		
				if (ok)		
				{		
					newMC.setAccentColor(-1);	
					newMC.setBorderColor(-2894893);	
					newMC.setTextColor(-16777216);	
					colors[0] = -1;	
					colors[1] = -2039584;	
					colors[2] = -2894893;	
					colors[3] = -8421505;	
					colors[4] = -12632257;	
					newMC.setPalette(colors);	
					newMC.setImageByName("About.tga", "ui", "res.xmf");	
					newMC.setIconByName("Trajan Pro12", "ui", "res.xmf");	
							
					rect.left = 3072;	
					rect.right = 10944;	
					rect.top = 57344;	
					rect.bottom = 64512;	
					
					Widget sibling = new Button();	
					
					// This untitled button gets id 3, the same id as the Back button attached
					// further down.
					ok = sibling.attachTo(canvas, newMC, rect, "", 5, 268537600, 32, 3, 0);	
					if (ok)	
					{	
						sibling.setAccentColor(-459528);
						sibling.setBorderColor(-3114856);
						sibling.setTextColor(-16777216);
						colors[0] = -459528;
						colors[1] = -2089984;
						colors[2] = -3114856;
						colors[3] = -8852232;
						colors[4] = -13048584;
						sibling.setPalette(colors);
						sibling.setIconByName("Trajan Pro12", "ui", "res.xmf");
					
						rect.left = 33152;
						rect.right = 61504;
						rect.top = 58965;
						rect.bottom = 61696;
					
						Widget version = new TextPanel();
						
						ok = version.attachTo(canvas, newMC, rect, "Version 2.0 - Full Version", 1, 268435457, 32, 5, 0);
						if(ok)
						{
							version.setAccentColor(-459528);
							version.setBorderColor(-3114856);
							version.setTextColor(-16777216);
							colors[0] = -459528;
							colors[1] = -2089984;
							colors[2] = -3114856;
							colors[3] = -8852232;
							colors[4] = -13048584;
							version.setPalette(colors);
							version.setIconByName("Trajan Pro18", "ui", "res.xmf");
						
							rect.left = 33408;
							rect.right = 62464;
							rect.top = 62037;
							rect.bottom = 64853;
							
							Widget copyright = new TextPanel();
							
							ok = copyright.attachTo(canvas, newMC, rect, "Copyright (C) 2013 Example Studio", 1, 268435457, 32, 6, 0);
							if (ok)
							{
								copyright.setAccentColor(-459528);
								copyright.setBorderColor(-3114856);
								copyright.setTextColor(-16777216);
								colors[0] = -459528;
								colors[1] = -2089984;
								colors[2] = -3114856;
								colors[3] = -8852232;
								colors[4] = -13048584;
								copyright.setPalette(colors);
								copyright.setIconByName("Trajan Pro18", "ui", "res.xmf");
							
								rect.left = 2304;
								rect.right = 9920;
								rect.top = 59306;
								rect.bottom = 64853;
								
								Widget other = new Button();
								
								ok = other.attachTo(canvas, newMC, rect, "Back", 5, 268537744, 32, 3, 0);
								if (ok)
								{
									other.setAccentColor(-459528);
									other.setBorderColor(-3114856);
									other.setTextColor(-16777216);
									colors[0] = -459528;
									colors[1] = -2089984;
									colors[2] = -3114856;
									colors[3] = -8852232;
									colors[4] = -13048584;
									other.setPalette(colors);
									other.setImageByName("ClearButton.tga", "ui", "res.xmf");
									other.setIconByName("Trajan Pro24", "ui", "res.xmf");
								
									// Child id 5 is the version TextPanel, so ui refers to
									// that line.
									newMC.ui = (TextPanel) newMC.findChildById(5);
								}
							}
						}
					}	
				}	
						
				// The push runs whether or not every child attached.
				stack.push(newMC);	
				// The break ends command handling, so nothing goes to MenuScreen after the push.
				break;			
			}				
					
			// Rules (id 6) builds a GameRulesScreen, and that screen fills its pager with pages in
			// its own init.
			if (h == 0 && l == 6)			
			{		
				// rules	
				GameRulesScreen newMC = new GameRulesScreen();				
				GlRenderer canvas = this.canvas;	
				Rect rect = new Rect();	
				int[] colors = new int[5];	
						
				rect.left = 0;		
				rect.right = 65536;		
				rect.top = 0;		
				rect.bottom = 65536;		
						
				// The ids given here must match GameRulesScreen: Back is id 2 and ends that
				// screen, and the pager is id 3 and becomes its pager.
				boolean ok = newMC.attachTo(canvas, null, rect, "", 0, 268435456, 0, 1, 0);		
				if (ok)		
				{		
					newMC.setAccentColor(-1);	
					newMC.setBorderColor(-2894893);	
					newMC.setTextColor(-16777216);	
					colors[0] = -1;	
					colors[1] = -2039584;	
					colors[2] = -2894893;	
					colors[3] = -8421505;	
					colors[4] = -12632257;	
					newMC.setPalette(colors);	
					newMC.setImageByName("GreenFelt.tga", "ui", "res.xmf");	
					newMC.setIconByName("Arial18B", "ui", "res.xmf");	
							
					rect.left = 320;	
					rect.right = 9792;	
					rect.top = 57344;	
					rect.bottom = 65024;	
					
					Widget sibling = new Button();	
					
					// Id 2 is the low word GameRulesScreen compares to end the screen.
					ok = sibling.attachTo(canvas, newMC, rect, "Back", 5, 268537744, 32, 2, 0);	
					if (ok)	
					{	
						sibling.setAccentColor(-1);	
						sibling.setBorderColor(-3114856);	
						sibling.setTextColor(-16777216);	
						colors[0] = -459528;	
						colors[1] = -2089984;	
						colors[2] = -3114856;	
						colors[3] = -8852232;	
						colors[4] = -13048584;	
						sibling.setPalette(colors);	
						sibling.setImageByName("ClearButton.tga", "ui", "res.xmf");	
						sibling.setIconByName("Trajan Pro24", "ui", "res.xmf");	
							
						rect.left = 0;	
						rect.right = 65536;	
						rect.top = 7168;	
						// The pager spans the full width between the title, which ends at 6997,
						// and the Back button and hint, which start at 57344 and 58197.
						rect.bottom = 55722;	
						
						Widget child = new Pager();	
						
						// Id 3 is the id read back by findChildById(3) below to set newMC.pager.
						ok = child.attachTo(canvas, newMC, rect, "", 16, 268435968, 32, 3, 0);	
						
						if (ok)	
						{	
							child.setAccentColor(-459528);
							child.setBorderColor(-3114856);
							child.setTextColor(-16777216);
							colors[0] = -459528;
							colors[1] = -2089984;
							colors[2] = -3114856;
							colors[3] = -8852232;
							colors[4] = -13048584;
							child.setPalette(colors);
							child.setIconByName("Arial18B", "ui", "res.xmf");
						
							rect.left = 1024;
							rect.right = 33024;
							rect.top = 682;
							rect.bottom = 6997;
						
							Widget other = new TextPanel();
							
							ok = other.attachTo(canvas, newMC, rect, "Game Rules", 1, 268435968, 32, 0, 0);
							if (ok)
							{
								other.setAccentColor(-459528);
								other.setBorderColor(-12031912);
								other.setTextColor(-16777216);
								colors[0] = -459528;
								colors[1] = -2089984;
								colors[2] = -3114856;
								colors[3] = -8852232;
								colors[4] = -13048584;
								other.setPalette(colors);
								other.setIconByName("Trajan Pro40", "ui", "res.xmf");
							
								rect.left = 27584;
								rect.right = 65536;
								rect.top = 58197;
								rect.bottom = 65024;
							
								Widget version = new TextPanel();
								
								// This hint gets id 5, which no check in GameRulesScreen matches.
								ok = version.attachTo(canvas, newMC, rect, "Slide Cards Left/Right to Scroll", 1, 276824577, 32, 5, 0);
								if (ok)
								{
									version.setAccentColor(-459528);
									version.setBorderColor(-3114856);
									version.setTextColor(-16777216);
									colors[0] = -459528;
									colors[1] = -2089984;
									colors[2] = -3114856;
									colors[3] = -8852232;
									colors[4] = -13048584;
									version.setPalette(colors);
									version.setIconByName("Trajan Pro20", "ui", "res.xmf");
							
									// Assigned only if every attach above succeeded.
									// GameRulesScreen.MC_INIT dereferences pager, so a partial
									// build leaves it null there.
									newMC.pager = (Pager) newMC.findChildById(3);
								}
							}
						}	
					}	
				}	
						
				// Pushed even after a partial build, when newMC.pager is still null.
				stack.push(newMC);
						
				break;			
			}	

			// Help (id 11) builds a GameGoalScreen made of headings and explanatory paragraphs.
			if (h == 0 && l == 11)
			{
				// help online
				GameGoalScreen newMC = new GameGoalScreen();				
				GlRenderer canvas = this.canvas;	
				Rect rect = new Rect();	
				int[] colors = new int[5];	
						
				rect.left = 0;		
				rect.right = 65536;		
				rect.top = 0;		
				rect.bottom = 65536;		
						
				boolean ok = newMC.attachTo(canvas, null, rect, "Game Goal", 0, 268435456, 0, 1, 0);		
				if (ok)		
				{		
					newMC.setAccentColor(-16777216);	
					newMC.setBorderColor(-2894893);	
					newMC.setTextColor(-16777216);	
					colors[0] = -1;	
					colors[1] = -2039584;	
					colors[2] = -2894893;	
					colors[3] = -8421505;	
					colors[4] = -12632257;	
					newMC.setPalette(colors);	
					newMC.setImageByName("GreenFelt.tga", "ui", "res.xmf");	
					// An empty icon name is passed, as GameTypeScreen also does for its own
					// screen.
					newMC.setIconByName("", "ui", "res.xmf");	
							
					rect.left = 384;	
					rect.right = 9856;	
					rect.top = 57514;	
					rect.bottom = 65194;	
					
					Widget background = new Button();	
					
					// Back uses id 5, the low word GameGoalScreen ends on.
					ok = background.attachTo(canvas, newMC, rect, "Back", 5, 268537744, 32, 5, 0);	
					if (ok)	
					{	
						background.setAccentColor(-459528);
						background.setBorderColor(-3114856);
						background.setTextColor(-16777216);
						colors[0] = -459528;
						colors[1] = -2089984;
						colors[2] = -3114856;
						colors[3] = -8852232;
						colors[4] = -13048584;
						background.setPalette(colors);
						background.setImageByName("ClearButton.tga", "ui", "res.xmf");
						background.setIconByName("Trajan Pro24", "ui", "res.xmf");

						rect.left = 1600;
						rect.right = 40192;
						rect.top = 768;
						rect.bottom = 7082;
						
						Widget titleText = new TextPanel();

						// The title and all three headings are attached with id 0.
						ok = titleText.attachTo(canvas, newMC, rect, "Help - Online", 1, 268435968, 32, 0, 0);
						if (ok)
						{
							titleText.setAccentColor(-459528);
							titleText.setBorderColor(-12031912);
							titleText.setTextColor(-16777216);
							colors[0] = -459528;
							colors[1] = -2089984;
							colors[2] = -3114856;
							colors[3] = -8852232;
							colors[4] = -13048584;
							titleText.setPalette(colors);
							titleText.setIconByName("Trajan Pro40", "ui", "res.xmf");

							// Items are attached out of screen order. The headings are Create
							// Friend at top 24746, Auto Match at 10496 and Friend Match at 39509.
							// The paragraphs follow at 26538, 41216 and 13226, each starting 1707
							// to 2730 units below its heading's top.
							rect.left = 1280;
							rect.right = 22016;
							rect.top = 24746;
							rect.bottom = 28160;

							Widget button = new TextPanel();
							
							// The headings pass 2097184 where the other panels pass 32 in this
							// argument, and they use hex literal colours.
							ok = button.attachTo(canvas, newMC, rect, "Create Friend", 1, 268435968, 2097184, 0, 0);
							if (ok)
							{
								button.setAccentColor(0xFFFFFF80);
								button.setBorderColor(0xFFFFFFFF);
								button.setTextColor(0xFF555500);
								colors[0] = 0xFFFFFFFF;
								colors[1] = 0xFFD8D8D8;
								colors[2] = 0xFFC0C0C0;
								colors[3] = 0xFF888888;
								colors[4] = 0xFF404040;
								button.setPalette(colors);
								button.setIconByName("Trajan Pro26", "ui", "res.xmf");

								rect.left = 1280;
								rect.right = 22016;
								rect.top = 10496;
								rect.bottom = 13909;

								// Reassigning button drops only this local reference; the previous
								// panel was already attached with newMC as its parent.
								button = new TextPanel();

								ok = button.attachTo(canvas, newMC, rect, "Auto Match", 1, 268435968, 2097184, 0, 0);
								if (ok)
								{
									button.setAccentColor(0xFFFFFF80);
									button.setBorderColor(0xFFFFFFFF);
									button.setTextColor(0xFF555500);
									colors[0] = 0xFFFFFFFF;
									colors[1] = 0xFFD8D8D8;
									colors[2] = 0xFFC0C0C0;
									colors[3] = 0xFF888888;
									colors[4] = 0xFF404040;
									button.setPalette(colors);
									button.setIconByName("Trajan Pro26", "ui", "res.xmf");

									rect.left = 1280;
									rect.right = 22016;
									rect.top = 39509;
									rect.bottom = 42922;

									button = new TextPanel();

									ok = button.attachTo(canvas, newMC, rect, "Friend Match", 1, 268435968, 2097184, 0, 0);
									if (ok)
									{
										button.setAccentColor(0xFFFFFF80);
										button.setBorderColor(0xFFFFFFFF);
										button.setTextColor(0xFF555500);
										colors[0] = 0xFFFFFFFF;
										colors[1] = 0xFFD8D8D8;
										colors[2] = 0xFFC0C0C0;
										colors[3] = 0xFF888888;
										colors[4] = 0xFF404040;
										button.setPalette(colors);
										button.setIconByName("Trajan Pro26", "ui", "res.xmf");

										// set text

										rect.left = 3904;
										rect.right = 63168;
										rect.top = 26538;
										rect.bottom = 40277;

										button = new TextPanel();


										ok = button.attachTo(canvas, newMC, rect, "To play against a friend you must know the nickname they use to play online. This nickname is the name they created when they first played a game online.", 1, 268435968, 32, 0, 0);
										if (ok)
										{
											button.setAccentColor(0xFFFFFFFF);
											button.setBorderColor(0xFF000000);
											button.setTextColor(0xFF000000);
											colors[0] = -459528;
											colors[1] = -2089984;
											colors[2] = -3114856;
											colors[3] = -8852232;
											colors[4] = -13048584;
											button.setPalette(colors);
											button.setIconByName("Trajan Pro20", "ui", "res.xmf");

											rect.left = 3904;
											rect.right = 63936;
											rect.top = 41216;
											rect.bottom = 59050;

											button = new TextPanel();

											ok = button.attachTo(canvas, newMC, rect, "Choose from a list of your friends. Then select room and game type. Your friend must follow the same steps, selecting you nickname and the same room and game type for the match to start.", 1, 268435968, 32, 0, 0);
											if (ok)
											{
												button.setAccentColor(0xFFFFFFFF);
												button.setBorderColor(0xFF000000);
												button.setTextColor(0xFF000000);
												colors[0] = -459528;
												colors[1] = -2089984;
												colors[2] = -3114856;
												colors[3] = -8852232;
												colors[4] = -13048584;
												button.setPalette(colors);
												button.setIconByName("Trajan Pro20", "ui", "res.xmf");

												rect.left = 3904;
												rect.right = 63104;
												rect.top = 13226;
												rect.bottom = 23722;

												button = new TextPanel();

												// Only this paragraph gets a nonzero id, 12; every
												// other text panel on this screen uses 0.
												ok = button.attachTo(canvas, newMC, rect, "After selecting Auto Match, Pick a game type to play. You will then be automatically matched.", 1, 268435968, 32, 12, 0);
												if (ok)
												{
													button.setAccentColor(0xFFFFFFFF);
													button.setBorderColor(0xFF000000);
													button.setTextColor(0xFF000000);
													colors[0] = -459528;
													colors[1] = -2089984;
													colors[2] = -3114856;
													colors[3] = -8852232;
													colors[4] = -13048584;
													button.setPalette(colors);
													button.setIconByName("Trajan Pro20", "ui", "res.xmf");
												}

											}

										}

									}

								}

							}

						}
						
					}	
				}
				
				// show help online
				stack.push(newMC);
				
				// Ends handling after the push; as in the other branches, the screen is pushed
				// even when a nested attach failed, leaving a partly built page.
				break;
			}
			
			// Id 7 is consumed with no action and is not forwarded to MenuScreen.
			if (h == 0 && l == 7)			
			{		
				break;
			}
			
			// Any other command, including one with a nonzero high word, goes to MenuScreen.
			super.forwardToParent(code, wParam, lParam);
			break;
				
			}	
			
		// Non-command messages go straight to MenuScreen; as the last case it needs no break.
		default:		
			super.forwardToParent(code, wParam, lParam);		
		}			
			
	}						
}
