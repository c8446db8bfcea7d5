/*
 * Builds a multi-texture creature whose body is moved by a HexapodMover, with each leg's foot
 * moved by its own TargetMover. The constructor creates the mover, hands it to targetMover and
 * registers it as a game step object, then registers every foot the same way. The overridden
 * setters pass size, speed and target changes on to the mover and its legs. render refreshes each
 * leg's texture placement before the parent draws.
 */
package game.elements;

import android.graphics.PointF;

import app.CoreApplication;

import display.gl.MultisegmentTexture;

import game.graphics.ITextureSegment;
import game.movement.HexapodMover;
import game.movement.HexapodMoverLeg;
import game.movement.HexapodVisualizer;
import game.movement.TargetMover;

import java.util.Locale;

public class HexapodCreature extends MultitexCreature
{
  //
  //  PRIVATE
  //
  private HexapodMover hexapodMover        = null;
  private HexapodVisualizer hexapodVisualizer = null;
  
  public HexapodCreature(Type typeOfCreature, MultisegmentTexture texture)
  {
    // uvodna inicialiyacia
    super(typeOfCreature);
    setName("virtual-hexapod");
    setTexture(texture);
    
    // pohybujeme telom podla hexapodMovera
    try
    {
      // Any exception in this block is caught and only logged, so construction still finishes;
      // hexapodMover may then be null or only partly registered.
      hexapodMover = new HexapodMover(this);
      hexapodMover.initialUpdate();
      
      // balik na pohyb
      targetMover.addManipulatedObject(hexapodMover);
      // The body mover is registered with -3 and each foot mover below with -2, so the two kinds
      // of mover get different values.
      addGameStepObject(hexapodMover, -3);
      
      // target movers pre nohy
      for (int i=0; i < hexapodMover.getLegs().size(); i++)
      {
        // Legs are read by position through valueAt(i), from 0 up to size()-1.
        HexapodMoverLeg leg = hexapodMover.getLegs().valueAt(i);
        TargetMover foot = leg.getFootMover();
        addGameStepObject(foot, -2);
      }
    }
    catch (Exception e) {
      CoreApplication.logMsg(String.format(Locale.ENGLISH, "VirtualHexapod() err=%s",e.getMessage()), true);
    }
  }
  
  /**
   * Any requested flip is ignored, because false is always passed to the parent.
   */
  @Override
  public void setFlipX(boolean flipX) {
    // flip sa nikdy nenastavuje
    super.setFlipX(false);
  }

  /**
   * ALIVE resets the mover to its zero position, and KILLED removes it from targetMover. In both
   * cases the parent's setState runs last.
   */
  @Override
  public void setState(State newState)
  {
    // nastavim nulovu poziciu
    if (newState == State.ALIVE)
    {
      hexapodMover.setZeroPosition();
    }
    
    // odmazem z movera
    if (newState == State.KILLED)
    {
      targetMover.removeManipulatedObject(hexapodMover);
    }
    
    // potoms otec nastavi aj svoje polozky
    super.setState(newState);
  }

  /**
   * Returns this so calls can be chained, for example defineLeg(0,a).defineLeg(1,b).
   */
  public HexapodCreature defineLeg(int index, ITextureSegment segment)
  {
    hexapodMover.defineLeg(index,segment);
    return this;
  }
  
  /**
   * Only legs defined at the time of the call get the flag.
   */
  public void initVisualization(boolean vis)
  {
    for (int i = 0; i < hexapodMover.getLegs().size(); i++)
    {
      HexapodMoverLeg leg = hexapodMover.getLegs().valueAt(i);
      leg.showAbsoluteLegRange = vis;
    }
  }
  
  public HexapodMover getHexapodMover()
  {
    return hexapodMover;
  }
  
  @Override
  public void setGraphicSize(float graphicSize)
  {
    // The parent size is set first so the mover and legs read the new value when they update.
    super.setGraphicSize(graphicSize);
    hexapodMover.updateSize();

    // prenastavim aj veekost noh
    for (int i = 0; i < hexapodMover.getLegs().size(); i++)
    {
      HexapodMoverLeg leg = hexapodMover.getLegs().valueAt(i);
      leg.updateParentSize();
    }
  }
  
  @Override
  public void setTargetPosition(PointF targetPosition)
  {
    super.setTargetPosition(targetPosition);
    if (hexapodVisualizer != null)
      hexapodVisualizer.setTargetPosition(targetPosition);
    // The mover's initialUpdate runs again after every target change.
    hexapodMover.initialUpdate();
  }
  
  @Override
  public void setSpeed(float speed) {
    super.setSpeed(speed);
    hexapodMover.setSpeed(speed);
    
    // rychlost pre nohy
    for (int i=0; i < hexapodMover.getLegs().size(); i++)
    {
      HexapodMoverLeg leg = hexapodMover.getLegs().valueAt(i);
      TargetMover foot = leg.getFootMover();
      // Feet get five times the body speed, so a speed of 2.0 gives the feet 10.0.
      foot.setSpeed(speed*5); // aby noohy rychlejsie doliezli
    }
  }
  
  @Override
  public void initialUpdatePosition()
  {
    // Copying the position into the target leaves no pending move at the start.
    getTargetPosition().set(getPosition());
  }

  @Override
  public void render()
  {
    for (int i = 0; i < hexapodMover.getLegs().size(); i++)
    {
      HexapodMoverLeg leg = hexapodMover.getLegs().valueAt(i);
      // Leg placement is updated before super.render so the frame draws the current leg poses.
      leg.updateTexturePlacement();
    }
    
    super.render();
  }
  
}
