package event;

/** Posted when the user chooses another sku. */
public class SkuSelectEvent {
}
