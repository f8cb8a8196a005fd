/*
 * Holds one JSON response listing video ratings, with each @Key field mapped by the
 * google-api-client JSON parser to the JSON key of the same name. Setters return the instance so
 * calls can be chained, and set and clone narrow GenericJson's return types to this class; keys
 * without a declared field stay in the GenericJson map.
 */
package com.google.api.services.youtube.model;

import com.google.api.client.util.Key;
import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Data;

import java.util.List;

public final class VideoRatingListResponse extends GenericJson {

  @Key
  private String etag;

  @Key
  private String eventId;

  @Key
  private List<VideoRating> items;

  public java.util.List<VideoRating> getItems() {
    return items;
  }

  public VideoRatingListResponse setItems(java.util.List<VideoRating> items) {
    this.items = items;
    return this;
  }

  @Key
  private java.lang.String kind;

  @Key
  private java.lang.String visitorId;

  // keeps the VideoRating item type referenced
  static {
    Data.nullOf(VideoRating.class);
  }

  public java.lang.String getEtag() {
    return etag;
  }

  public VideoRatingListResponse setEtag(java.lang.String etag) {
    this.etag = etag;
    return this;
  }

  public java.lang.String getEventId() {
    return eventId;
  }

  public VideoRatingListResponse setEventId(java.lang.String eventId) {
    this.eventId = eventId;
    return this;
  }

  public java.lang.String getKind() {
    return kind;
  }

  public VideoRatingListResponse setKind(java.lang.String kind) {
    this.kind = kind;
    return this;
  }

  public java.lang.String getVisitorId() {
    return visitorId;
  }

  public VideoRatingListResponse setVisitorId(java.lang.String visitorId) {
    this.visitorId = visitorId;
    return this;
  }

  @Override
  public VideoRatingListResponse set(String fieldName, Object value) {
    // The cast holds because GenericJson.set returns the same object it was called on.
    return (VideoRatingListResponse) super.set(fieldName, value);
  }

  @Override
  public VideoRatingListResponse clone() {
    // Object cloning keeps the runtime class, so this cast cannot fail.
    return (VideoRatingListResponse) super.clone();
  }

}
