package fr.dorrinia.utils.data.repository;

/**
 * One entry of a repository index: an ID, the logical uri of the item, the url of its file, a
 * description shown to the user and, for media, a type ("video" or "image").
 */
public class Mapping {
	private String ID = null;
	private String uri = null;
	private String url = null;
	private String description = null;
	private String type = null;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
