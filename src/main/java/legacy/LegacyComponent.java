package legacy;

import component.Component;

/**
 * The component for SDK levels below 9.
 */
public class LegacyComponent implements Component {
}
