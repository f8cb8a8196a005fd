package modern;

import component.Component;

/**
 * The component for SDK level 9 and newer.
 */
public class ModernComponent implements Component {
}
