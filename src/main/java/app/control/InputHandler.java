/*
 * Base for the input controllers. dispatch routes an event array by its type to overridable hooks
 * for press, release, drag, hold and key, and turns their results into a packed int. Some types
 * are answered directly without any hook. A result flagged for later is parked and handed back on
 * the next call instead of that event being handled. Subclasses share the pointer fields, the key
 * and hold-start times, and the world, camera and game references.
 */
package app.control;

import app.codec.BlockCoder;
import app.codec.Camera;
import app.codec.PoolGame;
import app.render.GlRenderer;

public class InputHandler {
   int offsetX;
   int offsetY;
   int offsetZ;
   int pointerX;
   int pointerY;
   int lastTime;
   int pendingResult;
   boolean hasPending;
   int state;
   /**
    * Step of a multi-frame handler (AutoSteer's stroke, ShotState's turn). attach leaves it alone,
    * unlike state.
    */
   int stage;
   public InputHandler parent;
   public BlockCoder world;
   public Camera camera;
   public GlRenderer track;
   public PoolGame game;
   public int[] keyCodes;
   int lastEventTime;
   int startTime;
   /**
    * Copy of event[0..3] from the last dispatch that reached the hooks.
    */
   int[] params = new int[4];
   InputHandler parentHandler;
   int scaleX;
   int scaleY;
   int scaleZ;

   /**
    * reset here is private, so this call runs InputHandler's own reset even in subclasses that
    * declare a reset of their own.
    */
   InputHandler() {
      this.reset();
      this.parentHandler = null;
      this.scaleX = 65536;
      this.scaleY = 65536;
      this.scaleZ = 65536;
   }

   private int reset() {
      this.hasPending = false;
      this.pendingResult = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.offsetZ = 0;

      for(int i = 0; i < 4; ++i) {
         this.params[i] = 0;
      }

      this.pointerX = 0;
      this.pointerY = 0;
      this.lastTime = 0;
      return 0;
   }

   /**
    * Stores a result for the next dispatch to hand back. It returns 0, which dispatch then uses as
    * the current result.
    */
   int setPending(int result) {
      this.pendingResult = result;
      this.hasPending = true;
      return 0;
   }

   public final int attach(InputHandler parentHandler, Camera camera) {
      this.parentHandler = parentHandler;
      this.state = 0;
      this.camera = camera;
      return 0;
   }

   int onPress(int[] event) {
      return 0;
   }

   int onRelease(int[] event) {
      return 0;
   }

   int onDrag(int[] event) {
      return 0;
   }

   int onHold(int[] event) {
      return 0;
   }

   int onKey(int[] event) {
      return 0;
   }

   int onDefault(int[] event) {
      return 0;
   }

   int defaultResult(int[] event) {
      // Keeps the high half of event[1] and sets the low code to 2, so 0x00070009 gives
      // 0x00070002.
      return event[1] >> 16 << 16 | 2;
   }

   int fallbackResult(int[] event) {
      return event[1] >> 16 << 16 | 2;
   }

   /**
    * As the subclasses read it, event[0] is the type, event[1] a key or code, event[2] the packed
    * pointer and event[3] the time. Results carry a code in the low 16 bits and a value in the
    * high 16.
    */
   int dispatch(int[] event) {
      int result = 0;
      InputHandler root;
      if (!this.hasPending) {
         switch(event[0]) {
         // Type 4 returns at once, without touching params or onDefault.
         case 4:
            return 4;
         case 256:
            result = this.onHold(event);
            break;
         case 257:
            result = this.onKey(event);
            break;
         case 273:
            root = this;

            // walks up to the root handler; the result is not used
            while(root.parentHandler != null) {
               root = root.parentHandler;
            }

            // Codes 1 to 7 and 11 to 19 come back shifted into the high half with low code 2, so 5
            // gives 0x50002; 8, 9, 10 and other codes give 0. Both returns skip params and
            // onDefault.
            switch(event[1]) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
               return event[1] << 16 | 2;
            case 8:
            case 9:
            case 10:
            default:
               return 0;
            }
         case 512:
            result = this.onDrag(event);
            this.lastTime = event[3];
            break;
         case 513:
            result = this.onPress(event);
            break;
         case 514:
            result = this.onRelease(event);
            break;
         case 16385:
            // Keeps the high half of event[1] under the type code, so 0x00030005 gives 0x00034001.
            result = event[1] >> 16 << 16 | 16385;
            break;
         case 16386:
            result = event[1] >> 16 << 16 | 16386;
         }

         // A zero low code, which every base hook returns, hands the event to onDefault.
         if ((result & 0xFFFF) == 0) {
            result = this.onDefault(event);
         } else if ((result & 0x8000) != 0) {
            if ((result & 0xFFFF) == 16386) {
               if (result >> 16 == 16384) {
                  return this.defaultResult(event);
               }

               return this.fallbackResult(event);
            }

            result = this.setPending(result);
         }

         for(int i = 0; i < 4; ++i) {
            this.params[i] = event[i];
         }

         return result;
      } else {
         // a stored result is returned once on the next dispatch
         this.hasPending = false;
         return this.pendingResult;
      }
   }
}
