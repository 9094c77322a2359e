/*
 * Declares an empty abstract class that has no members and no behavior.
 */
package hl.zebracamera.hud;

public abstract class BaseCameraComponent
{
}
