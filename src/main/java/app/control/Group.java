package app.control;

/**
 * Base of the per-frame state handlers (ShotState, IdleState). They run through onDefault, which
 * the filler event 275 reaches once a tick, and share the globals of InputHandler.
 */
abstract class Group extends InputHandler {
}
