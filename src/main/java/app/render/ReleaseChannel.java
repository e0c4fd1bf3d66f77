/*
 * Defines four named release channels, each pairing a name with an id, and a routine that rebuilds
 * the local transforms of skeleton boxes for one frame. applyTransforms treats models as an array
 * of Skeleton2 boxes and reads each box's rotation, scale and origin at the loader's progress
 * index. Per-box curves in loader.secondaryGrid, sampled at the frame, can override any axis.
 * Rotation and then scale are multiplied into a matrix, the origin is written as translation, the
 * result is copied into the box and the box is flagged. Temporary matrices and quaternions are
 * obtained and recycled within each iteration.
 */
package app.render;

import java.io.Serializable;

public final class ReleaseChannel {
   /**
    * Ids do not follow declaration order: LIVE 0, RC 1, WIP 2, BUILDLIVE 3.
    */
   public static final ReleaseChannel live = new ReleaseChannel("LIVE", 0);
   public static final ReleaseChannel buildLive = new ReleaseChannel("BUILDLIVE", 3);
   public static final ReleaseChannel rc = new ReleaseChannel("RC", 1);
   public static final ReleaseChannel wip = new ReleaseChannel("WIP", 2);
   public Serializable models;
   public int id;

   public ReleaseChannel(final String name, final int id) {
      this.models = name;
      this.id = id;
   }

   // Cache tab suffix handed to CacheInitializer.init; null is the default tab.
   public static String channel;
   public static int[] sizes;
   public static DownloadChunk transformCache;

   /**
    * When mask is null every box is updated; otherwise only boxes whose mask entry equals
    * maskValue. Curve slots in secondaryGrid[index] are 0-2 rotation, 3-5 origin and 6-8 scale,
    * and a null slot or null row keeps the stored value.
    */
   public void applyTransforms(AsyncModelLoader loader, int frame, boolean[] mask, boolean maskValue) {
      for (int index = 0; index < ((Skeleton2[])models).length; index++) {
         Skeleton2 box = ((Skeleton2[])models)[index];
         if (mask == null || maskValue == mask[index]) {
            Matrix4 m = TileObject.obtain();
            int progress = loader.progress;
            float rx = box.worldMatrices[progress][0];
            float ry = box.worldMatrices[progress][1];
            float rz = box.worldMatrices[progress][2];
            PlayerPreferences[] channels = loader.secondaryGrid[index];
            if (channels != null) {
               PlayerPreferences x = channels[0];
               PlayerPreferences y = channels[1];
               PlayerPreferences z = channels[2];
               if (x != null)
                  rx = x.sampleAt(frame);
               if (y != null)
                  ry = y.sampleAt(frame);
               if (z != null)
                  rz = z.sampleAt(frame);
            }

            // The axis quaternions are multiplied onto qxyz in z, x, y order, so changing this
            // order changes the resulting orientation for any non-zero angles.
            Quaternion qx = LocLoader.obtainMatrix();
            qx.setAxisAngle(1.0F, 0.0F, 0.0F, rx);
            Quaternion qy = LocLoader.obtainMatrix();
            qy.setAxisAngle(0.0F, 1.0F, 0.0F, ry);
            Quaternion qz = LocLoader.obtainMatrix();
            qz.setAxisAngle(0.0F, 0.0F, 1.0F, rz);
            Quaternion qxyz = LocLoader.obtainMatrix();
            qxyz.multiply(qz);
            qxyz.multiply(qx);
            qxyz.multiply(qy);
            Matrix4 rot = TileObject.obtain();

            // rotation part of the matrix from the combined quaternion
            float cw = qxyz.w;
            float ww = cw * cw;
            float cx = qxyz.x;
            float wx = cw * cx;
            float cy = qxyz.y;
            float wy = cw * cy;
            float cz = qxyz.z;
            float wz = cw * cz;
            float xx = cx * cx;
            float xy = cx * cy;
            float xz = cx * cz;
            float yy = cy * cy;
            float yz = cy * cz;
            float zz = cz * cz;
            float[] r = rot.values;
            // Entries follow the standard unit-quaternion rotation with doubled cross terms
            // written as sums, e.g. r[1] = 2(xy + wz); entries 3, 7, 11 and 12 to 15 are not
            // written here.
            r[0] = ww + xx - zz - yy;
            r[1] = wz + xy + wz + xy;
            r[2] = xz - wy - wy + xz;
            r[4] = xy - wz - wz + xy;
            r[5] = yy + ww - xx - zz;
            r[6] = wx + wx + yz + yz;
            r[8] = wy + xz + xz + wy;
            r[9] = yz - wx - wx + yz;
            r[10] = ww + zz - yy - xx;
            // Rotation is applied before scale, so m ends up as the rotation times a diagonal
            // scale matrix.
            m.multiply(rot);

            qx.recycle();
            qy.recycle();
            qz.recycle();
            qxyz.recycle();
            rot.recycle();

            progress = loader.progress;
            float sx = box.scales[progress][0];
            float sy = box.scales[progress][1];
            float sz = box.scales[progress][2];
            channels = loader.secondaryGrid[index];
            if (channels != null) {
               PlayerPreferences x = channels[6];
               PlayerPreferences y = channels[7];
               PlayerPreferences z = channels[8];
               if (x != null)
                  sx = x.sampleAt(frame);
               if (y != null)
                  sy = y.sampleAt(frame);
               if (z != null)
                  sz = z.sampleAt(frame);
            }

            Matrix4 scale = TileObject.obtain();
            // setIdentity clears the off-diagonal entries so only the three scale factors remain
            // on the diagonal.
            scale.setIdentity();
            scale.values[0] = sx;
            scale.values[5] = sy;
            scale.values[10] = sz;
            m.multiply(scale);

            scale.recycle();

            progress = loader.progress;
            float ox = box.origins[progress][0];
            float oy = box.origins[progress][1];
            float oz = box.origins[progress][2];
            channels = loader.secondaryGrid[index];
            if (channels != null) {
               PlayerPreferences x = channels[3];
               PlayerPreferences y = channels[4];
               PlayerPreferences z = channels[5];
               if (x != null)
                  ox = x.sampleAt(frame);
               if (y != null)
                  oy = y.sampleAt(frame);
               if (z != null)
                  oz = z.sampleAt(frame);
            }

            // The origin is written straight into the translation entries rather than multiplied
            // in, so it is neither scaled nor rotated.
            m.values[12] = ox;
            m.values[13] = oy;
            m.values[14] = oz;

            box.localTransform.copyFrom(m);

            // Both flags mark the box's local and world transforms as changed since the copy.
            box.localDirty = true;
            box.worldDirty = true;

            m.recycle();
         }
      }
   }

   public ReleaseChannel() {}
}
