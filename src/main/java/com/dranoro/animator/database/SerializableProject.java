/*
 * Bundles a project's textures and its info with frames into one Serializable object, set by the
 * constructor and read back through getters.
 */
package com.dranoro.animator.database;

import com.dranoro.animator.database.entity.ProjectInfoWithFrames;
import com.dranoro.animator.database.entity.Texture;

import java.io.Serializable;
import java.util.List;

public  class SerializableProject implements Serializable {

  /**
   * A fixed ID; changing it makes earlier serialized instances fail to deserialize.
   */
  private static final long serialVersionUID = 10L;

  private List<Texture> mTextures;
  private ProjectInfoWithFrames mProjectInfoWithFrames;

  public SerializableProject(List<Texture> textures, ProjectInfoWithFrames projectInfoWithFrames) {
    mTextures = textures;
    mProjectInfoWithFrames = projectInfoWithFrames;
  }

  public List<Texture> getTextures() {
    return mTextures;
  }

  public ProjectInfoWithFrames getProjectInfoWithFrames() {
    return mProjectInfoWithFrames;
  }

}
