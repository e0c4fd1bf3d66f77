package app.render;

import java.nio.Buffer;

/**
 * A bone with one rest pose matrix and one offset per frame, read from a buffer.
 * World transforms are built by walking up the parent chain.
 */

public final class Skeleton2
{
	// Cached dirty flag + transform objects for getWorldTransform()
	public final Matrix4 worldTransform = new Matrix4();
	public final Matrix4 localTransform = new Matrix4();
	public boolean localDirty = true;
	public boolean worldDirty = true;
	public final Matrix4 bindTransform = new Matrix4();

    // Parent skeleton in the hierarchy (null for root bones)
    public Skeleton2 parent;

    // Cached world transforms per frame (lazy-computed)
    public final Matrix4 worldCache[];

    public final Matrix4 inverseBind[];

    // Per-frame rest pose matrix from wire data
    public final Matrix4 restPoses[];

    // Bone ID from wire data
    public final int boneId;

    // Per-frame values taken from the inverted rest pose
    public final float worldMatrices[][];

    // Per-frame translation of the rest pose [tx, ty, tz]
    public final float origins[][];

    // Per-frame lengths of the rest pose's first three columns
    public final float scales[][];

    

    /**
     * The frame count comes from the caller, not the buffer. The buffer holds a signed short bone
     * id, then for each frame 16 floats of rest pose followed by 3 floats of translation.
     */
    public Skeleton2(int frameCount, PacketBuffer packetBuffer)
    {
        boneId = packetBuffer.readShortSigned();
        restPoses = new Matrix4[frameCount];
        worldCache = new Matrix4[frameCount];
        inverseBind = new Matrix4[frameCount];
        translations = new float[frameCount][3];

        for(int frame = 0; frame < restPoses.length; frame++)
        {
            restPoses[frame] = new Matrix4(0);
            float matrixData[] = restPoses[frame].values = new float[16];
            for(int i = 0; i < 16; i++)
                matrixData[i] = packetBuffer.readFloat();

            translations[frame][0] = packetBuffer.readFloat();
            translations[frame][1] = packetBuffer.readFloat();
            translations[frame][2] = packetBuffer.readFloat();
        }

        worldMatrices = new float[restPoses.length][3];
        origins = new float[restPoses.length][3];
        scales = new float[restPoses.length][3];
        // The inversion works on a pooled copy, so restPoses keep their data. The copy goes back
        // to the pool through recycle at the end.
        Matrix4 tempMatrix = TileObject.obtain();
        for(int frame = 0; frame < restPoses.length; frame++)
        {
            Matrix4 restPose = restPoses[frame];
            tempMatrix.copyFrom(restPose);
            tempMatrix.invert();
            worldMatrices[frame] = tempMatrix.getEulerAngles();
            origins[frame][0] = restPose.values[12];
            origins[frame][1] = restPose.values[13];
            origins[frame][2] = restPose.values[14];
            float scaleX = restPose.values[0];
            float scaleY = restPose.values[1];
            float scaleZ = restPose.values[2];
            float scaleW = restPose.values[4];
            float scaleH = restPose.values[5];
            float scaleD = restPose.values[6];
            float scaleX2 = restPose.values[8];
            float scaleY2 = restPose.values[9];
            float scaleZ2 = restPose.values[10];
            // Example: an identity pose gives 1, 1, 1, and a pose scaled uniformly by 2 gives 2,
            // 2, 2.
            scales[frame] = (new float[] {
                (float)Math.sqrt(scaleX * scaleX + (scaleY * scaleY + scaleZ * scaleZ)), (float)Math.sqrt(scaleW * scaleW + (scaleH * scaleH + scaleD * scaleD)), (float)Math.sqrt(scaleX2 * scaleX2 + (scaleY2 * scaleY2 + scaleZ2 * scaleZ2))
            });
        }

        tempMatrix.recycle();
    }

    /**
     * Packs the name in base 37: letters count as 1-26 with case ignored, digits as 27-36, and any
     * other character as 0. Packing stops once the value reaches the constant, which equals 37^11,
     * so long names are cut to about 12 characters. Trailing zero digits are then removed, so "ab
     * " and "ab" give the same result. A null from fromBase37 becomes an empty string.
     */
    public static String normalizeName(String name)
    {
        int nameLength = name.length();
        long packedName = 0L;
        for(int index = 0; index < nameLength; index++)
        {
            packedName *= 37L;
            char nameChar = name.charAt(index);
            if(nameChar >= 'A' && nameChar <= 'Z')
                packedName += (long)((nameChar - 65) + 1);
            else
            if(nameChar >= 'a' && nameChar <= 'z')
                packedName += (long)((nameChar - 97) + 1);
            else
            if(nameChar >= '0' && nameChar <= '9')
                packedName += (long)((nameChar - 48) + 27);
            if(packedName >= 177917621779460413L)
                break;
        }

        for(; 0L == packedName % 37L && 0L != packedName; packedName /= 37L);
        String result = Message.fromBase37(packedName);
        if(result == null)
            result = "";
        return result;
    }

    /**
     * The length is capped at 32767. The offset advances by the byte count the decoder reports,
     * not by len. Any exception returns a fixed fallback string instead of propagating.
     */
    public static String readString(PacketBuffer buffer)
    {
        try
        {
            int len = buffer.readSmartUnsigned();
            if(len > 32767)
                len = 32767;
            byte arr[] = new byte[len];
            int offset = buffer.position;
            buffer.position = offset + CacheFileNames.decoder.decode(buffer.buffer, offset, arr, len);
            return ScriptCommands.decodeString(0, len, arr);
        }
        catch(Exception ex)
        {
            return "Cabbage";
        }
    }

    /**
     * null gives null. A byte[] is returned as is unless copy is true. A PoolState is read whole,
     * from position 0 up to its capacity, which leaves its position at the end. Any other type
     * throws IllegalArgumentException.
     */
    public static byte[] toByteArray(Object o, boolean copy)
    {
        if(o == null)
            return null;
        if(o instanceof byte[])
        {
            byte ab1[] = (byte[])o;
            if(copy)
            {
                byte ab2[] = new byte[ab1.length];
                System.arraycopy(ab1, 0, ab2, 0, ab2.length);
                return ab2;
            } else
            {
                return ab1;
            }
        }
        if(o instanceof PoolState)
        {
            PoolState pState = (PoolState)o;
            byte ab[] = new byte[pState.buffer.capacity()];
            ((Buffer)pState.buffer).position(0);
            pState.buffer.get(ab);
            return ab;
        } else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Get the cumulative world-space transform for a given animation frame.
     *
     * <p>If this bone has a parent, the parent's transform is multiplied in,
     * building a recursive hierarchy. The result is cached.
     *
     * @param frame Animation frame index
     * @return Cumulative world Matrix4
     */
    public final Matrix4 getBoneTransform(int frame)
    {
        // Parent transforms are resolved first through recursion. The cached matrix itself is
        // returned, so a caller that writes to it changes every later result for that frame.
        if(worldCache[frame] == null)
        {
            worldCache[frame] = new Matrix4(restPoses[frame]);
            if(parent != null)
                worldCache[frame].multiply(parent.getBoneTransform(frame));
            else
                worldCache[frame].multiply(Matrix4.IDENTITY);
        }
        return worldCache[frame];
    }

    /**
     * Compute world-space transform of this bone by combining the parent
     * transform with the local transform. Dirty-flag cached.
     */
    public final Matrix4 getWorldTransform()
    {
        if(localDirty)
		{
			worldTransform.copyFrom(localTransform);
			if(parent != null)
			{
				worldTransform.multiply(parent.getWorldTransform());
			}
			localDirty = false;
		}
		return worldTransform;
    }

    

    public final float translations[][];
    
}
