package jp.obreto.mini4wd.condele.view.adapter.common;

/**
 * Marker type that lets one adapter list hold rows of different kinds.
 */
public interface CDLAdapterData {
}
