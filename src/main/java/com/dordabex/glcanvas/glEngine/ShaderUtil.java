/*
 * Static helpers for GLES 2.0 shader setup: loadShader compiles one stage, createProgram compiles
 * both stages through it and links them, and readRawTxt reads a raw resource as text. Failures are
 * logged, not thrown, and come back as a 0 id or as the text read so far.
 */
package com.dordabex.glcanvas.glEngine;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.dordabex.paintview.utils.LogUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtil {

    /**
     * 创建程序
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        // A stage that fails to compile makes this return 0 before any program object exists, the
        // same result as a failed link or a failed glCreateProgram.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) return 0;
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (fragmentShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // On link failure, the program and both shaders are deleted and 0 is returned.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("ShaderUtil", "link program error " + GLES20.glGetError());
                GLES20.glDeleteProgram(program);
                GLES20.glDeleteShader(vertexShader);
                GLES20.glDeleteShader(fragmentShader);
                program = 0;
            }
        }
        return program;
    }

    /**
     * 加载shader
     */
    public static int loadShader(int type, String shaderCode) {
        // glCreateShader gives 0 on failure, for example with no current GL context, and that 0 is
        // passed straight through.
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, shaderCode);
            GLES20.glCompileShader(shader);

            int[] compile = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compile, 0);
            // A shader that fails to compile is deleted and reported as 0, which createProgram
            // treats as failure.
            if (compile[0] != GLES20.GL_TRUE) {
                Log.d("ShaderUtil", "shader compile error");
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * 读取raw资源文本
     */
    public static String readRawTxt(Context context, int rawId) {
        // Reads line by line and adds "\n" after each line, so a last line without a newline gains
        // one; after an exception, the lines read so far are returned.
        InputStream inputStream = context.getResources().openRawResource(rawId);
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        StringBuffer sb = new StringBuffer();
        try {
            String line = null;
            while (((line = br.readLine()) != null)) {
                sb.append(line);
                sb.append("\n");
            }
            br.close();
        } catch (Exception e) {
            if(LogUtil.canLogE())LogUtil.e("ShaderUtil",e.getMessage());
        }
        return sb.toString();
    }
}
