package games.brennan.dungeontrain.client.menu.blockvariant;

/**
 * Row geometry shared by the block-variant popups.
 */
final class GrowthPopupLayout {

    private GrowthPopupLayout() {}

    /**
     * One popup row: its section, label, option labels, selected option (-1 for none) and its panel-local bounds.
     */
    record Row(int section, String label, String[] options, int selected, double x0, double x1, double y0, double y1) {}
}
