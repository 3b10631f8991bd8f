/*
 * Lays out a container's visible components in one column, each at the left inset plus the
 * horizontal gap, with one vertical gap between neighbours and one at each end. Preferred and
 * minimum sizes share one helper. Layout works in two passes. The first sizes every visible
 * component and totals the height used. The second either stretches the last visible one or shifts
 * the start by the alignment, then places them in order. Both run under the AWT tree lock.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

// Stacks the components of a container top to bottom in one column;
// FlowLayout's LEFT, CENTER and RIGHT put the column at the top, middle or bottom of the free height
public class VerticalFlowLayout extends FlowLayout {
  /**
   * When true, each visible component gets the full inner width (container width less insets and
   * two horizontal gaps) instead of its preferred width.
   */
  private boolean hfill;
  /**
   * When true, the last visible component takes all spare height and the alignment is ignored.
   */
  private boolean vfill;

  public VerticalFlowLayout(int align, int hgap, int vgap, boolean hfill, boolean vfill) {
    super(align, hgap, vgap);
    this.hfill = hfill;
    this.vfill = vfill;
  } // Constructor

  public Dimension preferredLayoutSize(Container target) {
    return columnSize(target, false);
  } // preferredLayoutSize

  public Dimension minimumLayoutSize(Container target) {
    return columnSize(target, true);
  } // minimumLayoutSize

  /**
   * Invisible components are skipped, gap included. Example: two visible components of 100x20 and
   * 80x30, gaps 5, zero insets give a width of 100+10=110 and a height of 20+30+5+10=65.
   */
  private Dimension columnSize(Container target, boolean minimum) {
    synchronized (target.getTreeLock()) {
      Dimension dim = new Dimension(0, 0);
      int visible = 0;
      for (int i = 0; i < target.getComponentCount(); i++) {
        Component m = target.getComponent(i);
        if (m.isVisible()) {
          Dimension d = minimum ? m.getMinimumSize() : m.getPreferredSize();
          dim.width = Math.max(dim.width, d.width);
          dim.height += d.height;
          visible++;
        }
      }
      if (visible > 0) {
        dim.height += (visible - 1) * getVgap();
      }
      Insets insets = target.getInsets();
      dim.width += insets.left + insets.right + getHgap() * 2;
      dim.height += insets.top + insets.bottom + getVgap() * 2;
      return dim;
    }
  } // columnSize

  public void layoutContainer(Container target) {
    synchronized (target.getTreeLock()) {
      Insets insets = target.getInsets();
      int width = target.getWidth() - insets.left - insets.right - getHgap() * 2;
      int freeHeight = target.getHeight() - insets.top - insets.bottom - getVgap() * 2;
      int count = target.getComponentCount();
      int used = 0;
      int last = -1;
      for (int i = 0; i < count; i++) {
        Component m = target.getComponent(i);
        if (m.isVisible()) {
          // Sizes are set first so that the used total and the second pass can read getHeight.
          m.setSize(hfill ? width : m.getPreferredSize().width, m.getPreferredSize().height);
          // last stays -1 until the first visible component, so gaps are only counted between
          // components.
          used += (last >= 0 ? getVgap() : 0) + m.getHeight();
          last = i;
        }
      }
      int y = insets.top + getVgap();
      // Math.max keeps the last component from shrinking when the column overflows. With
      // freeHeight 200 and used 150, it grows by 50.
      if (vfill && last >= 0) {
        Component m = target.getComponent(last);
        m.setSize(m.getWidth(), m.getHeight() + Math.max(0, freeHeight - used));
      } else if (getAlignment() == CENTER) {
        // With freeHeight 200 and used 150, the column starts 25 lower. If used exceeds
        // freeHeight, the shift is negative.
        y += (freeHeight - used) / 2;
      } else if (getAlignment() == RIGHT) {
        y += freeHeight - used;
      }
      for (int i = 0; i < count; i++) {
        Component m = target.getComponent(i);
        if (m.isVisible()) {
          m.setLocation(insets.left + getHgap(), y);
          y += m.getHeight() + getVgap();
        }
      }
    }
  } // layoutContainer

} // VerticalFlowLayout
