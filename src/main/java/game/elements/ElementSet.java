/*
 * Keeps a scene's elements sorted by zOrder and defers every change to the next gameStep. add,
 * remove and reorder only queue the element. gameStep first steps the live set, then runs onRemove
 * and drops queued removals. It then runs onAdd and inserts queued additions, and finally re-sorts
 * reordered elements. Because the set is a TreeSet, an element's place is fixed when it is
 * inserted, so a zOrder change has to go through reorder.
 */
package game.elements;

import app.CoreApplication;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class ElementSet {
   /**
    * Ordered by zOrder, then by getNo; two elements equal on both compare as the same entry, so
    * the second is not added.
    */
   private final Set<Element> elements = new TreeSet<>(new Comparator<Element>() {
      @Override
      public int compare(Element e1, Element e2) {
         int result = Integer.compare(e1.getzOrder(), e2.getzOrder());

         if (result == 0) {
            result = Integer.compare(e1.getNo(), e2.getNo());
         }

         return result;
      }
   });

   /**
    * Pending changes; the add and remove lists are each guarded by synchronizing on the list
    * itself and are emptied by gameStep.
    */
   private final ArrayList<Element> addElements = new ArrayList<>();
   private final ArrayList<Element> removeElements = new ArrayList<>();
   private final ArrayList<Element> reorderElements = new ArrayList<>();

   private final String name;

   public ElementSet(String name) {
      this.name = name;
   }

   public String getName() {
      return name;
   }

   public Set<Element> getElements() {
      return elements;
   }

   public void add(Element element) {
      synchronized (addElements) {
         addElements.add(element);
      }
   }

   public void remove(Element element) {
      synchronized (removeElements) {
         // A second remove for the same element before the next step is only logged, so onRemove
         // runs once.
         if (removeElements.contains(element)) {
            CoreApplication.logMsg(String.format(Locale.ENGLISH,
                  "ElementSet.remove() %s already in removeElements!",
                  element.getName()));
         } else {
            removeElements.add(element);
         }
      }
   }

   /**
    * Includes elements still waiting to be added; an element queued for removal stays contained
    * until the step that removes it.
    */
   public boolean contains(Element element) {
      synchronized (addElements) {
         synchronized (elements) {
            return addElements.contains(element) || elements.contains(element);
         }
      }
   }

   /**
    * Only records the target zOrder; the element keeps its old zOrder and its place in the set
    * until gameStep reinserts it, and repeated calls keep the last value.
    */
   public void reorder(Element element, int newzOrder) {
      synchronized (reorderElements) {
         if (!reorderElements.contains(element)) {
            reorderElements.add(element);
         }

         element.setNewzOrder(newzOrder);
      }
   }

   public void clear() {
      synchronized (elements) {
         elements.clear();
      }

      synchronized (addElements) {
         addElements.clear();
      }

      synchronized (removeElements) {
         removeElements.clear();
      }
   }

   public void gameStep(double dt) {
      // Records which phase was running, for the catch-all log at the end.
      int statement = 0;

      try {
         int elementsIndex = 0;

         statement = 0; // stepping the elements

         synchronized (elements) {
            for (Element element : elements) {
               elementsIndex++;
               boolean skip;

               // Elements queued for removal are not stepped again in the step that removes them.
               synchronized (removeElements) {
                  skip = removeElements.contains(element);
               }

               if (skip) {
                  continue;
               }

               if (element == null) {
                  continue;
               }

               // A failing element is logged and skipped so the rest still step.
               try {
                  element.gameStep(dt);
               } catch (Exception e) {
                  CoreApplication.logMsg(String.format(Locale.ENGLISH,
                        "ElementSet.gameStep() %d/%d (%s) err=%s",
                        elementsIndex, elements.size(), element.getName(), e.getMessage()), true);
               }
            }
         }

         statement = 1; // removing the elements
         ArrayList<Element> removeArray;

         synchronized (removeElements) {
            // Copying and clearing under the lock lets remove calls made during onRemove queue for
            // the next step instead of changing this list mid-loop.
            removeArray = new ArrayList<>(removeElements);
            removeElements.clear();
         }

         for (Element element : removeArray) {
            try {
               element.onRemove();
            } catch (Exception e) {
               CoreApplication.logMsg(String.format(Locale.ENGLISH,
                     "ElementSet.gameStep() %d/%d (%s) removeArray.onRemove() err=%s",
                     elementsIndex, elements.size(), element.getName(), e.getMessage()), true);
            }
         }

         synchronized (elements) {
            for (Element element : removeArray) {
               if (!elements.contains(element)) {
                  CoreApplication.logMsg(String.format(
                        "ElementSet.gameStep() removeElements contained (%s) not in elements.",
                        element.getName()));
               }
            }

            // Size check: removing 3 from 10 should leave 7; if one of the three was absent it
            // leaves 8, and 10 != 8 + 3 is logged.
            int prevSize = elements.size();

            elements.removeAll(removeArray);
            // Removed elements are also dropped from pending reorders so they are not put back
            // below.
            reorderElements.removeAll(removeArray);
            int thisSize = elements.size();
            int rArraySize = removeArray.size();

            if (prevSize != thisSize + rArraySize) {
               CoreApplication.logMsg(String.format(Locale.ENGLISH,
                     "ElementSet.gameStep() removeElements nesoulad: %d != %d + %d",
                     prevSize, thisSize, rArraySize));
            }
         }

         statement = 2; // adding and reordering the elements
         ArrayList<Element> addArray;

         synchronized (addElements) {
            addArray = new ArrayList<>(addElements);
            addElements.clear();
         }

         for (Element element : addArray) {
            try {
               // The container is set and onAdd runs before insertion, so the element is first
               // stepped in the next gameStep.
               element.setElementContainer(this);
               element.onAdd();
            } catch (Exception e) {
               CoreApplication.logMsg(String.format(Locale.ENGLISH,
                     "ElementSet.gameStep() addArray %s.onAdd() %d/%d err=%s",
                     element.getName(), elementsIndex, elements.size(), e.getMessage()), true);
            }
         }

         synchronized (elements) {
            elements.addAll(addArray);

            // Reordered elements are taken out while they still carry the old zOrder the set was
            // sorted by, then given the new zOrder and inserted again at their new place.
            if (!reorderElements.isEmpty()) {
               boolean removed = true;

               // Repeats until a pass removes nothing.
               while (removed) {
                  removed = elements.removeAll(reorderElements);
               }

               for (Element reorder : reorderElements) {
                  reorder.useNewzOrder();
               }

               elements.addAll(reorderElements);
               reorderElements.clear();
            }
         }
      } catch (Exception e) {
         CoreApplication.logMsg(String.format(Locale.ENGLISH,
               "ElementSet.gameStep() err=%d", statement), true);
      }
   }
}
